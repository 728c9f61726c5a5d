/*
 * Supplies the template data for reply-added notification emails, in the form
 * TemplateEmailRenderer consumes. basicParams feeds the subject, templateParams feeds the
 * plain-text body and extendedParams feeds the HTML body. recipients picks who gets the mail. Both
 * body models start from createIdentifiedModel, which adds moderation and parent-author entries on
 * top of the per-recipient CommentTemplate map. Each body model then adds its own content keys.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the replied to a comment event.
 */
public class CommentModelProvider implements TemplateParams<ReplyAddedEvent> {
  
  /**
   * Base model builder.
   */
  private CommentTemplate baseModelBuilder;
  
  /**
   * Source of the recipient set, queried by topic id and event type.
   */
  private UserRepository recipientService;
  
  /**
   * Constructor.
   * 
   * @param baseModelBuilder Base model.
   * @param recipientService The service responsible for searching recipients for notifying.
   */
  public CommentModelProvider(CommentTemplate baseModelBuilder, UserRepository recipientService) {
    this.baseModelBuilder = baseModelBuilder;
    this.recipientService = recipientService;
  }
  
  /**
   * The subject model uses site-level parameters only, because the renderer asks for it without a
   * recipient id.
   */
  @Override
  public Map<String, Object> basicParams(ReplyAddedEvent event) {
    return baseModelBuilder.buildSiteParams(event);
  }

  /**
   * The plain-text model formats the message content with formatMessage and the flag true. The
   * second content entry goes through formatPlainMessage. These puts replace any same-named keys
   * already in the identified model.
   */
  @Override
  public Map<String, Object> templateParams(Integer recipientId, ReplyAddedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = createIdentifiedModel(recipientId, event);

    // Email content
    String plainCommentText = TemplateUtils.formatMessage(event.getMessageContent(), true);
    model.put("messageContent", plainCommentText);
    
    String plainReplyText = TemplateUtils.formatPlainMessage(event.getReplyId());
    model.put("parentCommentMessageContent", plainReplyText);
    
    return model;
  }
  
  /**
   * Unlike templateParams, the HTML model stores message content unformatted and merges avatar
   * entries for the comment and its parent. Each putAll replaces keys set earlier, so if the two
   * avatar maps share a key, the parent map's value wins.
   */
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, ReplyAddedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = createIdentifiedModel(recipientId, event);

    // Comment
    model.putAll(baseModelBuilder.avatarParams(event.getCommentAuthor(),
        event.getParentAuthor(), event.getParentText(), event.getParentId()));
    
    // Parent comment
    model.putAll(baseModelBuilder.parentAvatarParams(event.getReplyAuthor(),
        event.getParentAuthor(), event.getParentCommentText(), event.getParentCommentId()));
    
    // These three puts run after both avatar merges, so they override any same-named keys those
    // maps returned.
    model.put("parentCommentDate", event.getParentCommentDate());
    model.put("messageContent", event.getMessageContent());
    model.put("parentCommentMessageContent", event.getReplyId());
    
    return model;
  }

  /**
   * The result is returned exactly as the repository gives it, with no copy and no filtering.
   */
  @Override
  public Set<Recipient> recipients(ReplyAddedEvent event) {
    Integer topicId = event.getTopicId();
    EventType eventType = event.getType();
    
    return recipientService.findUsersByRole(topicId, eventType);
  }
  
  /**
   * This is the shared start of both body models: the per-recipient base map plus the moderation
   * URL and parent author. A TokenGenerationException from buildParams propagates to the caller.
   */
  private Map<String, Object> createIdentifiedModel(Integer recipientId, ReplyAddedEvent event) throws TokenGenerationException {
    Map<String, Object> model = baseModelBuilder.buildParams(event, recipientId);
    
    model.put("commentsModerationURL", event.getCommentsModerationUrl());
    model.put("parentCommentAuthor", event.getReplyAuthor());
    
    return model;
  }

}
