package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.CommentMessage;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to {@link CommentMessage} messages.
 */
public class MemberResolvedParams implements NotificationProvider<CommentMessage> {
  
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
  public MemberResolvedParams(final CommentModelBuilder commentParamsBuilder,
      FeedbackRepository userRepository) {
    this.commentParamsBuilder = commentParamsBuilder;
    this.commentRepository = userRepository;
  }

  @Override
  public Map<String, Object> createBaseParams(CommentMessage commentData) {
    // The summary params come straight from the comment builder and do not depend on the
    // recipient.
    return commentParamsBuilder.createSummaryParams(commentData);
  }
  
  @Override
  public Map<String, Object> createParams(final Integer creatorId, CommentMessage notification)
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
      CommentMessage notification) throws TokenEncodingException {
    Map<String, Object> commonParams = createCommonParams(creatorId, notification);
    commonParams.put("messageContent", notification.getMessageContent());
    // The author params are added last, so any key they share with the earlier entries replaces
    // those values.
    commonParams.putAll(commentParamsBuilder.createAuthorParams(notification.getAuthorName(),
        notification.getApplicationUrl(), notification.getAuthorEmail(), notification.getAuthorId()));
    return commonParams;
  }

  @Override
  public Set<Recipient> getRecipients(CommentMessage notification) {
    Integer siteId = notification.getSiteId();

    Set<Recipient> recipients = new HashSet<>();
    // Only the comment author is notified, and the acting user is not removed here. If
    // findOrCreate returns null, the set is empty and nobody is mailed.
    Recipient commentAuthor = commentRepository.findOrCreate(notification.getAuthorUserName(),
        notification.getAuthorEmail(), siteId);
    if (commentAuthor != null) {
      recipients.add(commentAuthor);
    }
    return recipients;
  }
  
  /**
   * Creates the params common to a short and a full version of the templates. 
   * 
   * @param creatorId Recipient ID.
   * @param eventData {@link CommentMessage} message.
   * 
   * @return The params.
   * 
   * @throws TokenEncodingException 
   */
  private Map<String, Object> createCommonParams(final Integer creatorId,
      CommentMessage eventData) throws TokenEncodingException {
    Map<String, Object> params = commentParamsBuilder.createParams(eventData, creatorId);
    // The moderation link points at the message moderation URL carried by the event.
    params.put("commentsModerationURL", eventData.getMessageModerationUrl());
    return params;
  } 

  @Override
  public String getHtmlTemplate(CommentMessage notification) {
    // Fixed template names replace the defaults that NotificationProvider derives from the
    // notification.
    return "member-message-resolved-html.template";
  }

  @Override
  public String getPlainTextTemplate(CommentMessage notification) {
    return "member-message-resolved-plain-text.template";
  }
}
