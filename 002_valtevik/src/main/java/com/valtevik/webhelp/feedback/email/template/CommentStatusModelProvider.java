/*
 * Supplies template data for emails about a comment being approved or rejected. basicParams gives
 * the subject map. templateParams and extendedParams give per-recipient plain-text and HTML maps
 * built on CommentTemplate.buildParams. recipients builds the delivery set, and the event's
 * approval flag decides whether topic subscribers are included. The comment-author lookup is added
 * in both cases.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageAddedApprovedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the comment approved/rejected event.
 */
public class CommentStatusModelProvider implements TemplateParams<MessageAddedApprovedEvent>{

  /**
   * Base model builder.
   */
  private CommentTemplate baseModelBuilder;
  
  /**
   * Answers the subscriber and author lookups in recipients.
   */
  private UserRepository recipientService;
  
  /**
   * Constructor.
   * 
   * @param baseModelBuilder Base model.
   * @param recipientService The service responsible for searching recipients for notifying.
   */
  public CommentStatusModelProvider(CommentTemplate baseModelBuilder, UserRepository recipientService) {
    this.baseModelBuilder = baseModelBuilder;
    this.recipientService = recipientService;
  }
  
  /**
   * The subject model uses site parameters only, with no recipient-specific entries.
   */
  @Override
  public Map<String, Object> basicParams(MessageAddedApprovedEvent event) {
    return baseModelBuilder.buildSiteParams(event);
  }

  /**
   * The plain-text model is the per-recipient base map with the message content reduced by
   * formatPlainMessage.
   */
  @Override
  public Map<String, Object> templateParams(Integer recipientId, MessageAddedApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model;
    model = baseModelBuilder.buildParams(event, recipientId);

    // Email content
    String plainCommentText = TemplateUtils.formatPlainMessage(event.getMessageContent());
    model.put("messageContent", plainCommentText);
    
    return model;
  }
  
  /**
   * The HTML model stores the raw message content first and then merges avatar parameters. A
   * messageContent key returned by avatarParams would replace the raw content because putAll runs
   * last.
   */
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, MessageAddedApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model;
    model = baseModelBuilder.buildParams(event, recipientId);
    
    // Email content
    model.put("messageContent", event.getMessageContent());
    
    // Comment
    model.putAll(baseModelBuilder.avatarParams(event.getCommentAuthor(),
        event.getParentAuthor(), event.getParentText(), event.getParentId()));
    
    return model;
  }

  @Override
  public Set<Recipient> recipients(MessageAddedApprovedEvent event) {
    Integer topicId = event.getTopicId();
    Integer commentIndex = event.getMessageId();
    String authorEmail = event.getMessageAuthor();
    EventType eventType = event.getType();
    
    // A fresh HashSet merges the results of the separate repository lookups, and duplicates
    // collapse according to Recipient equality.
    Set<Recipient> recipients = new HashSet<>(); 
    
    // For a rejected comment this branch is skipped, so only the author lookup contributes
    // recipients.
    if (event.isApproved()) {
      // Subscribers of the topic, only when the comment is approved.
      recipients.addAll(recipientService.findUsersByRole(topicId, eventType));
    }
    
    // The comment author.
    recipients.addAll(recipientService.findUsersByOrganizationAndEmail(commentIndex, authorEmail));
    
    // Exclude the user of the event.
    recipients.remove(recipientService.findUsersByOrganizationAndEmail(event.getUserId(), event.getUserEmail()));
    
    return recipients;
  }
}
