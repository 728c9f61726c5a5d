/*
 * Adapts SiteEmailContent to TemplateParams for site-deleted events by delegating each call. Both
 * per-recipient builders return the same siteContent.params result, so plain and extended
 * templates see identical values, including the unsubscribe link built for the given user id.
 * basicParams carries only the site name, and recipients are taken straight from the event's site
 * set.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SiteDeletedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * Produces parameters.
 * 
 *
 */
public class SiteEmailAdapter implements TemplateParams<SiteDeletedEvent> {
  /**
   * Email parameters maker.
   */
  private SiteEmailContent siteContent;
  
  
  /**
   * Constructor.
   * 
   * @param siteContent Email parameters maker.
   */
  public SiteEmailAdapter(SiteEmailContent siteContent) {
    this.siteContent = siteContent;
    
  }

  @Override
  public Map<String, Object> basicParams(SiteDeletedEvent event) {
    return siteContent.siteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SiteDeletedEvent event)
      throws TokenGenerationException {
    return siteContent.params(event, userId);
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SiteDeletedEvent event)
      throws TokenGenerationException {
    return siteContent.params(event, userId);
  }

  @Override
  public Set<Recipient> recipients(SiteDeletedEvent event) {
    return event.getSites();
  }
}
