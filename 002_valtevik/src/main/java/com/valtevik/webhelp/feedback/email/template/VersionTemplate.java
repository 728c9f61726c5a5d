/*
 * Builds email parameters and recipients for a new documentation version event. Parameter maps
 * come from VersionParams, and buildVersionParams adds versionURL for both templateParams and
 * extendedParams. The extended map also gets the event's base URLs as one string. Recipients are
 * read from UserRepository by organization and event type, and then the user matching the sender's
 * name and email is removed.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.VersionAddedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * Email template implementation for new documentation version events.
 */
public class VersionTemplate implements TemplateParams<VersionAddedEvent> {
  
  /**
   * Article template object.
   */
  private VersionParams articleTemplate;
  
  /**
   * Database access object.
   */
  private UserRepository recipientResolver;
  
  
  /**
   * Creates a new version template object.
   * 
   * @param articleTemplate is the template for version events.
   * @param recipientResolver is the database object used to get recipients.
   */
  public VersionTemplate(VersionParams articleTemplate, UserRepository recipientResolver) {
    this.articleTemplate = articleTemplate;
    this.recipientResolver = recipientResolver;
  }

  @Override
  public Map<String, Object> basicParams(VersionAddedEvent notificationEvent) {
    // Basic parameters are delegated unchanged to VersionParams.
    return articleTemplate.basicParams(notificationEvent);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, VersionAddedEvent notificationEvent)
      throws TokenGenerationException {
    return buildVersionParams(userId, notificationEvent);
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, VersionAddedEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> versionParams = buildVersionParams(userId, notificationEvent);
    // Base URLs are joined with a comma and a space. For example, ["a", "b"] becomes "a, b".
    versionParams.put("baseURLs", String.join(", ", notificationEvent.getBaseUrls()));
    return versionParams;
  }

  @Override
  public Set<Recipient> recipients(VersionAddedEvent notificationEvent) {
    Integer organizationId = notificationEvent.getOrganizationId();
    EventType eventType = notificationEvent.getType();
    // The candidates are the users of the event's organization, looked up for this event type.
    Set<Recipient> recipients = recipientResolver.findUsersByOrganizationAndRole(organizationId, eventType);
    // Removing the user found by the sender's name and email keeps the sender out of the set. The
    // removal only takes effect when that user equals an entry in the set.
    recipients.remove(recipientResolver.findByNameAndEmail(notificationEvent.getSenderName(), notificationEvent.getSenderEmail()));
    
    return recipients; 
  }
  
  /**
   * build version params
   */
  private Map<String,Object> buildVersionParams(Integer userId, VersionAddedEvent notificationEvent) throws TokenGenerationException {
    Map<String, Object> versionParams = articleTemplate.fullParams(notificationEvent, userId);
    // versionURL is taken from the event's getId() and added on top of the map returned by
    // VersionParams.fullParams.
    versionParams.put("versionURL", notificationEvent.getId());
    
    return versionParams;
  }
}
