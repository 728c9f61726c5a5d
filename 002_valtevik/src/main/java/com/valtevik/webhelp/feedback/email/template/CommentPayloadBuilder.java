package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.ReplyAddedApprovedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters of the notification sent when a reply was added and published.
 */
public class CommentPayloadBuilder implements TemplateParams<ReplyAddedApprovedEvent> {
  /**
   * The parameters common to the comment notifications.
   */
  private CommentTemplate baseModelBuilder;
  /**
   * Finds the recipients.
   */
  private UserRepository recipientService;

  /**
   * Constructor.
   *
   * @param baseModelBuilder The parameters common to the comment notifications.
   * @param recipientService Finds the recipients.
   */
  public CommentPayloadBuilder(CommentTemplate baseModelBuilder, UserRepository recipientService) {
    this.baseModelBuilder = baseModelBuilder;
    this.recipientService = recipientService;
  }

  @Override
  public Map<String, Object> basicParams(ReplyAddedApprovedEvent event) {
    return baseModelBuilder.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, ReplyAddedApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = recipientModel(recipientId, event);
    model.put("messageContent", TemplateUtils.formatMessage(event.getMessageContent(), true));
    model.put("parentCommentMessageContent", TemplateUtils.formatPlainMessage(event.getReplyAuthor()));
    return model;
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, ReplyAddedApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = recipientModel(recipientId, event);
    model.putAll(baseModelBuilder.avatarParams(event.getVersionId(), event.getAuthorEmail(), event.getUserName(),
        event.getLanguage()));
    model.putAll(baseModelBuilder.parentAvatarParams(event.getReplyDate(), event.getAuthorEmail(),
        event.getReplyStatus(), event.getReplyTitle()));
    model.put("parentCommentDate", event.getReplyText());
    model.put("messageContent", event.getMessageContent());
    model.put("parentCommentMessageContent", event.getReplyAuthor());
    return model;
  }

  @Override
  public Set<Recipient> recipients(ReplyAddedApprovedEvent event) {
    Set<Recipient> recipients = new HashSet<>();
    if (event.isApproved()) {
      recipients.addAll(recipientService.findUsersByRole(event.getSiteId(), event.getType()));
    }
    // The users who commented on the page, the author of the message replied to among them.
    recipients.addAll(recipientService.findUsersByOrganizationAndEmail(event.getReplyId(), event.getThreadId()));
    recipients.remove(recipientService.findByNameAndEmail(event.getPageTitle(), event.getEmail()));
    return recipients;
  }

  /**
   * @param recipientId The recipient.
   * @param event       The notification.
   * @return The parameters for the recipient; the author of the message replied to gets the ones
   *         of a reply to his own message.
   * @throws TokenGenerationException When the unsubscribe token cannot be created.
   */
  private Map<String, Object> recipientModel(Integer recipientId, ReplyAddedApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = baseModelBuilder.buildParams(event, recipientId,
        recipientId.equals(event.getReplyIndex()));
    model.put("parentCommentAuthor", event.getReplyDate());
    return model;
  }
}
