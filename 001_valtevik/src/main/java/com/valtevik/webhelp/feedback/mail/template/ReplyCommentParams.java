/*
 * Supplies email template params and recipients for a reply-added event. A private helper starts
 * from CommentModelBuilder's per-recipient params and adds the reply moderation URL and the parent
 * comment author. The short version then formats the reply and parent texts for plain output. The
 * full version keeps them raw and adds author params for both the reply and the parent comment,
 * plus the parent comment date. Recipients are the role holders for the site and event type,
 * returned as the repository gives them.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to {@link ReplyAddedEvent} messages.
 */
public class ReplyCommentParams implements NotificationProvider<ReplyAddedEvent> {
  
  /**
   * Used to build the params for the email templates.
   */
  private CommentModelBuilder commentParamsBuilder;

  /**
   * Repository for users and comments info.
   */
  private FeedbackRepository commentRepository;

  /**
   * Constructor.
   * 
   * @param commentParamsBuilder          Comment events params builder.
   * @param userRepository Users and comments repository.
   */
  public ReplyCommentParams(final CommentModelBuilder commentParamsBuilder,
      FeedbackRepository userRepository) {
    this.commentParamsBuilder = commentParamsBuilder;
    this.commentRepository = userRepository;
  }

  @Override
  public Map<String, Object> createBaseParams(ReplyAddedEvent replyAddedEvent) {
    return commentParamsBuilder.createSummaryParams(replyAddedEvent);
  }
  
  @Override
  public Map<String, Object> createParams(final Integer creatorId, ReplyAddedEvent replyAddedEvent)
      throws TokenEncodingException {
    Map<String, Object> commonParams = createCommonParams(creatorId, replyAddedEvent);

    // The reply and the parent text use different formatters: the reply goes through formatText
    // with true, the parent through formatPlainText.
    commonParams.put("messageContent",
        EmailTemplates.formatText(replyAddedEvent.getMessageContent(), true));

    commonParams.put("parentCommentMessageContent",
        EmailTemplates.formatPlainText(replyAddedEvent.getParentCommentMessageContent()));

    return commonParams;
  }
  
  @Override
  public Map<String, Object> createFullParams(Integer creatorId,
      ReplyAddedEvent replyAddedEvent) throws TokenEncodingException {
    Map<String, Object> commonParams = createCommonParams(creatorId, replyAddedEvent);
    // Reply author params are added before the parent author params, and the plain puts come after
    // both, so on a shared key the later value wins.
    commonParams.putAll(commentParamsBuilder.createAuthorParams(replyAddedEvent.getAuthorName(),
        replyAddedEvent.getApplicationUrl(), replyAddedEvent.getAuthorEmail(), replyAddedEvent.getAuthorId()));
   
    commonParams.putAll(commentParamsBuilder.createParentCommentAuthorParams(
        replyAddedEvent.getParentCommentAuthor(), replyAddedEvent.getApplicationUrl(),
        replyAddedEvent.getParentCommentAuthorEmail(), replyAddedEvent.getParentCommentAuthorId()));
    
    commonParams.put("parentCommentDate", replyAddedEvent.getParentCommentDate());

    commonParams.put("messageContent", replyAddedEvent.getMessageContent());
    commonParams.put("parentCommentMessageContent",
        replyAddedEvent.getParentCommentMessageContent());
    return commonParams;
  }

  @Override
  public Set<Recipient> getRecipients(ReplyAddedEvent notification) {
    Integer siteId = notification.getSiteId();
    EventType type = notification.getEventType();
    // No user is removed here; the set goes out exactly as the repository returns it.
    return commentRepository.findByOrganizationAndRole(siteId, type);
  }
  
  /**
   * Creates the params common to a short and a full version of the comment message. 
   * 
   * @param creatorId Recipient ID.
   * @param replyAddedEvent Reply comment event/message. 
   * 
   * @return The common params.
   * 
   * @throws TokenEncodingException 
   */
  private Map<String, Object> createCommonParams(final Integer creatorId,
      ReplyAddedEvent replyAddedEvent) throws TokenEncodingException {
    Map<String, Object> params = commentParamsBuilder.createParams(replyAddedEvent, creatorId);
    // The reply's own moderation URL fills commentsModerationURL, the same key the other comment
    // providers fill from their own URL getters.
    params.put("commentsModerationURL", replyAddedEvent.getReplyModerationUrl());
    params.put("parentCommentAuthor", replyAddedEvent.getParentCommentAuthor());
    return params;
  } 
}
