package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.CommentData;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to messages needing moderation.
 */
public class CommentModerationParams implements NotificationProvider<CommentData> {
  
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
   * @param commentParamsBuilder        Comment events params builder.
   * @param userRepository Users and comments repository.
   */
  public CommentModerationParams(final CommentModelBuilder commentParamsBuilder,
      FeedbackRepository userRepository) {
    this.commentParamsBuilder = commentParamsBuilder;
    this.commentRepository = userRepository;
  }
  
  @Override
  public Map<String, Object> createBaseParams(CommentData commentData) {
    // The summary params come straight from the comment builder and do not depend on the
    // recipient.
    return commentParamsBuilder.createSummaryParams(commentData);
  }

  @Override
  public Map<String, Object> createParams(final Integer creatorId, CommentData notification)
      throws TokenEncodingException {
    // The short version formats the content as plain text, while the full version below gets it
    // unformatted.
    Map<String, Object> commonParams = createCommonParams(creatorId, notification);
    commonParams.put("messageContent",
        EmailTemplates.formatPlainText(notification.getMessageContent()));
    return commonParams;
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId,
      CommentData notification) throws TokenEncodingException {
    Map<String, Object> commonParams = createCommonParams(creatorId, notification);
    commonParams.put("messageContent", notification.getMessageContent());
    // The author params are added last, so any key they share with the earlier entries replaces
    // those values.
    commonParams.putAll(commentParamsBuilder.createAuthorParams(notification.getAuthorName(),
        notification.getApplicationUrl(), notification.getAuthorEmail(), notification.getAuthorId()));
    return commonParams;
  }

  @Override
  public Set<Recipient> getRecipients(CommentData notification) {
    Integer siteId = notification.getSiteId();
    EventType type = notification.getEventType();

    Set<Recipient> recipients = new HashSet<>();
    // Role holders are looked up with the event's site ID and event type, then copied into a fresh
    // set.
    recipients.addAll(commentRepository.findByOrganizationAndRole(siteId, type));

    // The user who triggered the event is removed by Recipient equality, so they are not told of
    // their own action. If no match is found, nothing is removed.
    Recipient actionUser = commentRepository.findByNameAndEmail(notification.getUserName(),
        notification.getUserEmail());
    recipients.remove(actionUser);
    return recipients;
  }
  
  /**
   * Creates the params common to a short and full version of the templates. 
   * 
   * @param creatorId Recipient ID.
   * @param commentData Comment create or edit data. 
   * 
   * @return The params.
   * 
   * @throws TokenEncodingException 
   */
  private Map<String, Object> createCommonParams(final Integer creatorId,
      CommentData commentData) throws TokenEncodingException {
    Map<String, Object> params = commentParamsBuilder.createParams(commentData, creatorId);
    // Both template versions share the comments moderation URL taken from the comment data.
    params.put("commentsModerationURL", commentData.getCommentsModerationUrl());
    return params;
  }
}
