package com.valtevik.webhelp.feedback.email.template;

import java.util.HashMap;
import java.util.Map;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.PageEvent;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for generic version emails which must
 * include the parameters for unsubscribing from notifications.
 * 
 */
public class VersionParams {
  /**
   * The base parameters, for unsubscribing.
   */
  private UnsubscribeLinkBuilder baseParams;
  
  /**
   * Constructor.
   * 
   * @param baseParams Used to resolve the reusable unsubscribe-related parameters.
   */
  public VersionParams(UnsubscribeLinkBuilder baseParams) {
    this.baseParams = baseParams;
  }
  
  /**
   * Get the parameters for this type of event.
   * 
   * @param e  The event.
   * @param userId The Id of the recipient.
   * 
   * @return The parameters.
   * 
   * @throws TokenGenerationException  If token generations fails.
   */
  public Map<String, Object> fullParams(PageEvent e, Integer userId) throws TokenGenerationException {
    String baseUrl = e.getPageVersion();
    Integer orgId = e.getOrganizationId();
    EventType eventType = e.getType();
    // The unsubscribe parameters are the base map, so it must be mutable. The entries below
    // overwrite any key of the same name.
    Map<String, Object> params = baseParams.unsubscribeParams(baseUrl, orgId, eventType, userId);
    
    params.put("authorName", e.getPageName());
    params.put("siteName", e.getPageUrl());
    params.put("version", e.getPageType());
    params.put("siteURL", e.getPageTag());
    params.put("commentsFromOlderVersions", e.getPageId());
    
    return params;
  }

  /**
   * Get the basic parameters for this type of event.
   * 
   * @param event The event.
   * 
   * @return The basic parameters.
   */
  public Map<String, Object> basicParams(PageEvent event) {
    // Basic parameters need no token, so this method cannot throw TokenGenerationException.
    Map<String, Object> params = new HashMap<>();
    params.put("siteName", event.getPageUrl());
    params.put("version", event.getPageType());
    return params;
  }
}
