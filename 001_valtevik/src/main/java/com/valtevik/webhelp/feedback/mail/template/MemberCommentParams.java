/*
 * Supplies email template params and recipients for an edit-approval comment event, handing most
 * keys to CommentModelBuilder. The short and full param methods both start from the builder's
 * per-recipient params and add a targetUser possessive chosen for that recipient. They then add
 * the message content: formatted as plain text in the short version, kept raw in the full one,
 * which also gets author params. Recipients are the role holders for the site and event type plus
 * the users the repository finds by member name, minus the user matching the notification's user
 * name and email.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.EditedApprovedEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to {@link EditedApprovedEvent} messages.
 */
public class MemberCommentParams implements NotificationProvider<EditedApprovedEvent> {
  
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
  public MemberCommentParams(final CommentModelBuilder commentParamsBuilder,
      FeedbackRepository userRepository) {
    this.commentParamsBuilder = commentParamsBuilder;
    this.commentRepository = userRepository;
  }

  @Override
  public Map<String, Object> createBaseParams(EditedApprovedEvent notification) {
    return commentParamsBuilder.createSummaryParams(notification);
  }

  @Override
  public Map<String, Object> createParams(final Integer creatorId, EditedApprovedEvent notification)
      throws TokenEncodingException {
    Map<String, Object> params = commentParamsBuilder.createParams(notification, creatorId);
    // Added after the builder's params, so a targetUser key coming from the builder would be
    // overwritten for this recipient.
    Map<String, String> targetUser = createTargetUserParams(creatorId, notification);
    params.putAll(targetUser);
    
    params.put("messageContent",
        EmailTemplates.formatPlainText(notification.getMessageContent()));    
    return params;
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId,
      EditedApprovedEvent notification) throws TokenEncodingException {
    Map<String, Object> params = commentParamsBuilder.createParams(notification, creatorId);
    Map<String, String> targetUser = createTargetUserParams(creatorId, notification);
    params.putAll(targetUser);
 
    params.put("messageContent", notification.getMessageContent());
    // Author params go in last, so on any shared key they win over the builder's, targetUser and
    // messageContent values.
    params.putAll(commentParamsBuilder.createAuthorParams(notification.getAuthorName(),
        notification.getApplicationUrl(), notification.getAuthorEmail(), notification.getAuthorId()));
    return params;
  }

  @Override
  public Set<Recipient> getRecipients(EditedApprovedEvent notification) {
    Integer siteId = notification.getSiteId();
    Integer memberId = notification.getMemberId();
    String memberName = notification.getMemberName();
    EventType type = notification.getEventType();

    Set<Recipient> recipients = new HashSet<>();
    // Both lookups feed one HashSet, so a recipient returned by both the role lookup and the
    // member-name lookup is kept once, by the set's equality rule.
    recipients.addAll(commentRepository.findByOrganizationAndRole(siteId, type));
    recipients.addAll(commentRepository.findByOrganizationAndName(siteId, memberName));

    Recipient actionUser = commentRepository.findByNameAndEmail(notification.getUserName(),
        notification.getUserEmail());
    // If the name and email lookup finds no one, removing null from a HashSet changes nothing.
    recipients.remove(actionUser);
    return recipients;
  }
  
  /**
   * Determines the target user for the feedback.
   * 
   * @param creatorId Recipient ID.
   * @param notification Event/message.
   * 
   * @return the target user for the feedback.
   */
  private  Map<String, String> createTargetUserParams(final Integer creatorId, EditedApprovedEvent notification) {
    Map<String, String> targetUserNameParam = new HashMap<>();
    // There are three outcomes. When the editor edited their own comment, the value is his.
    // Otherwise the recipient is looked up by creatorId and gets your when their email matches the
    // target user's email. Anyone else gets the author's name with 's, so author Ana gives Ana's.
    if (notification.getEditorName().equals(notification.getAuthorName())) {
      targetUserNameParam.put("targetUser", "his");
    } else {
      Recipient recipient = commentRepository.findById(creatorId);
      if (recipient.getEmail().equals(notification.getTargetUserEmail())) {
        targetUserNameParam.put("targetUser", "your");
      } else {
        targetUserNameParam.put("targetUser", notification.getAuthorName() + "'s");
      }
    }
    return targetUserNameParam;
  }
}
