/*
 * Supplies template data for reply-approved emails. Both body models go through
 * createIdentifiedModel, which chooses between two CommentTemplate.buildParams overloads by
 * comparing the recipient id with the event's reply index. The HTML model then merges comment and
 * parent avatar parameters and sets several keys afterwards, so later puts decide the final
 * values. Recipients are the topic subscribers returned by UserRepository for the topic and event
 * type.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.ReplyApprovedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the reply approved event.
 */
public class ReplyModelProvider implements TemplateParams<ReplyApprovedEvent> {

  /**
   * Base model builder.
   */
  private CommentTemplate baseModelBuilder;
  
  /**
   * Answers the subscriber and event-user lookups in recipients.
   */
  private UserRepository recipientService;
  
  /**
   * Constructor.
   * 
   * @param baseModelBuilder Base model.
   * @param recipientService The service responsible for searching recipients for notifying.
   */
  public ReplyModelProvider(CommentTemplate baseModelBuilder, UserRepository recipientService) {
    this.baseModelBuilder = baseModelBuilder;
    this.recipientService = recipientService;
  }
  
  @Override
  public Map<String, Object> basicParams(ReplyApprovedEvent event) {
    // The subject model uses site parameters only, with no recipient id involved.
    return baseModelBuilder.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, ReplyApprovedEvent event)
      throws TokenGenerationException {
    // The plain-text message content is formatted with formatMessage and the flag true. The parent
    // entry goes through formatPlainMessage.
    Map<String, Object> model = createIdentifiedModel(recipientId, event);

    // Email content
    String plainReplyText = TemplateUtils.formatMessage(event.getMessageContent(), true);
    model.put("messageContent", plainReplyText);
    
    String plainParentCommentText = TemplateUtils.formatPlainMessage(event.getReplyAuthor());
    model.put("parentCommentMessageContent", plainParentCommentText);

    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, ReplyApprovedEvent event)
      throws TokenGenerationException {
    // In this method each putAll and put replaces same-named keys set earlier. The avatar maps
    // override the identified model, the parent avatar map overrides the first, and the four
    // single puts at the end override all of them.
    Map<String, Object> model = createIdentifiedModel(recipientId, event);
    model.putAll(baseModelBuilder.avatarParams(event.getCommentAuthor(),
          event.getParentAuthor(), event.getParentText(), event.getParentId()));
    model.putAll(baseModelBuilder.parentAvatarParams(event.getReplyDate(),
        event.getParentAuthor(), event.getReplyStatus(), event.getThreadUrl()));
    model.put("parentCommentDate", event.getReplyText());
    model.put("commentsModerationURL", event.getApprovedBy());
    
    model.put("messageContent", event.getMessageContent());
    model.put("parentCommentMessageContent", event.getReplyAuthor());
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(ReplyApprovedEvent event) {
    Integer topicId = event.getTopicId();
    EventType eventType = event.getType();
    
    // Copying into a new HashSet means the remove below acts on this set and not on the one the
    // repository returned.
    Set<Recipient> recipients = new HashSet<>();
    
    // Subscribers of the topic.
    recipients.addAll(recipientService.findUsersByRole(topicId, eventType));
    
    // Exclude the user of the event.
    recipients.remove(recipientService.findUsersByOrganizationAndEmail(event.getUserId(), event.getUserEmail()));
    
    return recipients;
  }
  
  /**
   * The method calls equals on recipientId, so a null recipient id throws NullPointerException.
   * For example, recipient 7 with reply index 7 calls the three-argument overload with true, while
   * recipient 8 calls the two-argument one.
   */
  private Map<String, Object> createIdentifiedModel(Integer recipientId, ReplyApprovedEvent event) throws TokenGenerationException {
    Map<String, Object> model;
    boolean isOurComment = recipientId.equals(event.getReplyIndex());
    if (isOurComment) {
      model = baseModelBuilder.buildParams(event, recipientId, isOurComment);
    } else {
      model = baseModelBuilder.buildParams(event, recipientId);
    }
    
    model.put("parentCommentAuthor", event.getReplyDate());
    return model;
  }
}
