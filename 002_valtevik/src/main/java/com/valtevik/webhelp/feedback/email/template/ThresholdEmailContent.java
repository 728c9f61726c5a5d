/*
 * Builds parameters for the page-views-exceeded email and sends it to the single subscription
 * recipient the event carries. Every builder starts from thresholdParams, a new map that holds the
 * page-view count as a string. basicParams and extendedParams add the application name, and
 * extendedParams also adds the logo URL resolved against the event's URL.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.PlatformPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Forms thresholds notices emails.
 * 
 *
 */
public class ThresholdEmailContent implements TemplateParams<PlatformPageViewsExceededEvent> {
  /**
   * App properties.
   */
  private AppConfig config;
  
  /**
   * Constructor.
   * 
   * @param config App properties.
   */
  public ThresholdEmailContent(AppConfig config) {
    this.config = config;
  }

  @Override
  public Map<String, Object> basicParams(PlatformPageViewsExceededEvent event) {
    Map<String, Object> params = thresholdParams(event);
    params.put("applicationName", config.getApplicationName());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, PlatformPageViewsExceededEvent event)
      throws TokenGenerationException {
    // This map holds the threshold alone, with no applicationName, unlike the other two builders.
    // recipientId is not read.
    return thresholdParams(event);
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, PlatformPageViewsExceededEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = thresholdParams(event);
    params.put("appLogoURL", TemplateUtils.resolveUrl(event.getUrl(), config.getLogoPath()));
    params.put("applicationName", config.getApplicationName());
    return params;
  }

  @Override
  public Set<Recipient> recipients(PlatformPageViewsExceededEvent event) {
    Set<Recipient> recipients = new HashSet<>(1);
    // The set holds one element, the recipient taken directly from the event.
    recipients.add(event.getSubscription());
    return recipients;
  }
  
  /**
   * Builds threshold parameters.
   * 
   * @param event Threshold exceeded event.
   * @return Tokens map.
   */
  private static Map<String, Object> thresholdParams(PlatformPageViewsExceededEvent event) {
    Map<String, Object> params = new HashMap<>();
    // toString is called on the count itself, so a null page-view count throws
    // NullPointerException here.
    params.put("threshold", event.getPageViews().toString());
    return params;
  }
}
