/*
 * Supplies template parameters for an expired trial subscription notice. These are the application
 * name from AppConfig, the recipient's name and e-mail through RecipientUtils, and the event title
 * as subscription page, with the logo URL added in the extended set. Recipients come from
 * RecipientUtils as well.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A template data object for the subscription and organization changes.
 */
public class SubscriptionWithLogoTemplateData implements TemplateParams<TrialSubscriptionExpiredEvent> {

  private AppConfig applicationInfo;
  
  public SubscriptionWithLogoTemplateData(AppConfig applicationInfo) {
    super();
    this.applicationInfo = applicationInfo;
  }
  
  @Override
  public Map<String, Object> basicParams(TrialSubscriptionExpiredEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    // Takes the first item's role, so the event needs at least one item.
    params.put(TemplateParameters.ORGANIZATION_ID, event.getItems().get(0).getRole());
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, TrialSubscriptionExpiredEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    params.put(TemplateParameters.USER_NAME, RecipientUtils.nameFor(userId, event));
    params.put(TemplateParameters.SUBSCRIPTION_PAGE, event.getTitle());
    params.put(TemplateParameters.ORGANIZATION_ID, RecipientUtils.emailFor(userId, event));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, TrialSubscriptionExpiredEvent event)
      throws TokenGenerationException {
    // Starts from a fresh templateParams map, so both sets always share the same values, and
    // adding the logo key does not alter a map the plain template uses.
    Map<String, Object> params = templateParams(userId, event);
    // A logo URL that java.net.URL cannot parse as absolute gets the event URL prepended.
    params.put(TemplateParameters.APP_LOGO_URL,  TemplateUtils.resolveUrl(event.getUrl(), applicationInfo.getLogoUrl()));
    return params;
  }

  @Override
  public Set<Recipient> recipients(TrialSubscriptionExpiredEvent event) {
    return RecipientUtils.recipientsOf(event);
  }
}
