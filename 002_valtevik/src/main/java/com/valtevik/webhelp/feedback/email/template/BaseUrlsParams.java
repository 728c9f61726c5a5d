package com.valtevik.webhelp.feedback.email.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.VersionDeletedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link VersionDeletedEvent}.
 * 
 * To adapt the parameters to this template we use both common and specific
 * parameters. Common parameters can be found in {@link VersionParams} and
 * specific parameters for each {@link EventType}.
 * 
 */
public class BaseUrlsParams implements TemplateParams<VersionDeletedEvent> {
  /**
   * Common functionality for email templates regarding a version.
   */
  private VersionParams versionParams;
  /** For obtaining a set of recipients for this type of event. */
  private UserRepository recipientResolver;

  /**
   * Constructor.
   * 
   * @param versionParams     Used to resolve parameters.
   * @param recipientResolver For obtaining recipients for this type of event.
   */
  public BaseUrlsParams(VersionParams versionParams, UserRepository recipientResolver) {
    this.versionParams = versionParams;
    this.recipientResolver = recipientResolver;
  }

  @Override
  public Map<String, Object> basicParams(VersionDeletedEvent e) {
    // Version parameters are shared with other version emails through VersionParams.
    return versionParams.basicParams(e);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, VersionDeletedEvent e) throws TokenGenerationException {
    return versionParams.fullParams(e, userId);
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, VersionDeletedEvent e) throws TokenGenerationException {
    // fullParams must return a mutable map, because "baseURLs" is added to it.
    Map<String, Object> params = versionParams.fullParams(e, userId);
    
    // With ["a", "b"] this gives "a, b"; an empty list gives "".
    params.put("baseURLs", String.join(", ", e.getBaseUrls()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(VersionDeletedEvent e) {
    Integer orgId = e.getOrganizationId();
    EventType eventType = e.getType();
    
    // The resolver's set is changed in place by the remove below, so it must be a mutable set this
    // call owns.
    Set<Recipient> recipients = recipientResolver.findUsersByOrganizationAndRole(orgId, eventType);
    recipients.remove(recipientResolver.findUsersByOrganizationAndEmail(e.getDeleterOrganizationId(), e.getDeleterEmail()));
    
    return recipients;
  }
}
