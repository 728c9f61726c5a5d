package com.valtevik.webhelp.feedback.email.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link SiteEditedEvent}.
 * 
 * To adapt the parameters to this template we use both common and specific
 * parameters. Common parameters can be found in {@link SiteEmailContent} and
 * specific parameters for each {@link EventType}.
 * 
 */
public class SiteParams implements TemplateParams<SiteEditedEvent> {
  /**
   * Common functionality for email templates regarding {@link SiteEditedEvent}.
   */
  private SiteEmailContent siteParams;
  /** For obtaining a set of recipients for this type of event. */
  private UserRepository recipientResolver;

  /**
   * Constructor.
   * 
   * @param siteParams       Used to resolve parameters.
   * @param recipientResolver For obtaining recipients for this type of event.
   */
  public SiteParams(SiteEmailContent siteParams, UserRepository recipientResolver) {
    this.siteParams = siteParams;
    this.recipientResolver = recipientResolver;
  }

  @Override
  public Map<String, Object> basicParams(SiteEditedEvent e) {
    // Basic parameters come straight from SiteEmailContent and take no recipient, so they are the
    // same for every recipient of the event.
    return siteParams.siteParams(e);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SiteEditedEvent e) throws TokenGenerationException {
    // Recipient-specific parameters are built by SiteEmailContent; this class adds nothing to the
    // plain-text set.
    return siteParams.params(e, userId);
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, SiteEditedEvent e) throws TokenGenerationException {
    // The map from SiteEmailContent.params is written to below, so it must be a fresh, mutable map
    // for each call.
    Map<String, Object> params = siteParams.params(e, userId);
    
    params.put("siteModeration", e.getSiteName());
    params.put("siteAllowAnonymous", e.getSiteDescription());
    params.put("newSiteName", e.getSiteOwner());
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(SiteEditedEvent e) {
    Integer orgId = e.getOrganizationId();
    EventType eventType = e.getType();
    
    // Recipients are copied into a new HashSet, so the set returned by the resolver is never
    // changed here. Duplicate recipients collapse by Recipient equality.
    Set<Recipient> recipients = new HashSet<>();
    recipients.addAll(recipientResolver.findUsersByOrganizationAndRole(orgId, eventType));
    recipients.remove(recipientResolver.findUsersByOrganizationAndEmail(e.getOldOwnerOrganizationId(), e.getOldOwnerEmail()));
    
    return recipients;
  }
}
