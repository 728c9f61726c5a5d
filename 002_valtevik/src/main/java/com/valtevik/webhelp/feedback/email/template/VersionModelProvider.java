/*
 * Supplies template data for edited-version emails, with VersionParams providing the subject map
 * and the per-recipient base map. Both body models come from createIdentifiedModel, which adds
 * version entries on top of fullParams. The HTML model further joins the event's base URLs into
 * one string. Recipients are looked up per organization and role for the topic and event type.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.VersionEditedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the edited version event.
 */
public class VersionModelProvider implements TemplateParams<VersionEditedEvent> {

  /**
   * Base model builder.
   */
  private VersionParams versionModelBuilder;
  
  /**
   * Answers the organization-and-role and event-user lookups in recipients.
   */
  private UserRepository recipientService;
  
  /**
   * Constructor.
   * 
   * @param versionModelBuilder Base model.
   * @param recipientService The service responsible for searching recipients for notifying.
   */
  public VersionModelProvider(VersionParams versionModelBuilder, UserRepository recipientService) {
    this.versionModelBuilder = versionModelBuilder;
    this.recipientService = recipientService;
  }

  @Override
  public Map<String, Object> basicParams(VersionEditedEvent event) {
    return versionModelBuilder.basicParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, VersionEditedEvent event)
      throws TokenGenerationException {
    // The plain-text body has no entries beyond the identified model.
    return createIdentifiedModel(recipientId, event);
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, VersionEditedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = createIdentifiedModel(recipientId, event);
    
    // For example, base URLs a and b become "a, b". An empty collection gives an empty string, and
    // a null one makes String.join throw NullPointerException.
    model.put("baseURLs", String.join(", ", event.getBaseUrls()));
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(VersionEditedEvent event) {
    Integer topicId = event.getTopicId();
    EventType eventType = event.getType();
    
    // Unlike ReplyModelProvider, the repository's set is used directly, so the remove call below
    // operates on that set itself.
    Set<Recipient> recipients = recipientService.findUsersByOrganizationAndRole(topicId, eventType);
    
    // Exclude the user of the event.
    recipients.remove(recipientService.findUsersByOrganizationAndEmail(event.getUserId(), event.getUserEmail()));
    
    return recipients;
  }
  
  private Map<String, Object> createIdentifiedModel(Integer recipientId, VersionEditedEvent event)
      throws TokenGenerationException {
    // The per-recipient base map comes from VersionParams, and any TokenGenerationException
    // propagates to the caller.
    Map<String, Object> model = versionModelBuilder.fullParams(event, recipientId);
    
    // Version
    model.put("versionURL", event.getTitle());
    model.put("version", event.getDescription());
    
    model.put("oldVersion", event.getOldVersion());
    
    return model;
  }

}
