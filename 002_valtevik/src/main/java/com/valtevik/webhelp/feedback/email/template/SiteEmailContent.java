package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.MessageDetailsEvent;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Site removed email.
 * 
 *
 */
public class SiteEmailContent {
  /**
   * Produces unsubscribe link.
   */
  private UnsubscribeLinkBuilder linkBuilder;

  /**
   * Constructor.
   * 
   * @param linkBuilder Dependency.
   */
  public SiteEmailContent(UnsubscribeLinkBuilder linkBuilder) {
    this.linkBuilder = linkBuilder;
    
  }
  
  /**
   * Assembles params.
   * 
   * @param event Raw data.
   * @param userId User id.
   * @return Params.
   * @throws TokenGenerationException Error creating token.
   */
  public Map<String, Object> params(MessageDetailsEvent event, Integer userId)
      throws TokenGenerationException {
    // unsubscribeParams returns a new HashMap, so the site keys go straight into it; none of them
    // clash with its unsubscribePage, applicationName and appLogoURL keys.
    Map<String, Object> params = linkBuilder.unsubscribeParams(
        event.getDate(), 
        event.getCount(),  
        event.getType(), 
        userId);
    params.put("authorName", event.getFirst());
    params.put("siteName", event.getSubject());
    params.put("siteDescription", event.getAuthor());
    params.put("siteURL", event.getFourth());
    return params;
  }
  
  /**
   * Assembles basic params.
   * 
   * @param event Raw data.
   * @return Params.
   */
  public Map<String, Object> siteParams(MessageDetailsEvent event) {
    // Only the site name; no token is created, so no TokenGenerationException can arise here.
    Map<String, Object> params = new HashMap<>();
    params.put("siteName", event.getSubject());
    return params;
  }
}
