/*
 * Supplies parameters and recipients for emails about an approved message, with CommentTemplate
 * providing site, per-user and avatar values. templateParams adds only the formatted message text
 * to base.buildParams. extendedParams also sets commentsModerationURL from the event's
 * message-author value, then adds the raw message text and the avatar values. Recipients are the
 * users the repository returns for the event's site id and event type.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageApprovedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reply templates parameters gatherer.
 * 
 *
 */
public class ReplyEmailContent implements TemplateParams<MessageApprovedEvent> {
  /**
   * Base content.
   */
  private CommentTemplate base;
  /**
   * Recipient service.
   */
  private UserRepository recipientService;

  /**
   * Constructor.
   * 
   * @param base Comment template.
   * @param recipientService Recipient service.
   */
  public ReplyEmailContent(CommentTemplate base, UserRepository recipientService) {
    this.base = base;
    this.recipientService = recipientService;
  }

  @Override
  public Map<String, Object> basicParams(MessageApprovedEvent event) {
    return base.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = base.buildParams(event, userId);
    // The plain-text map does not carry commentsModerationURL; only the extended map sets that
    // key.
    params.put("messageContent", TemplateUtils.formatPlainMessage(event.getMessageContent()));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageApprovedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = base.buildParams(event, userId);
    params.put("messageContent", event.getMessageContent());
    // The event's message-author value is stored under this key.
    params.put("commentsModerationURL", event.getMessageAuthor());
    Map<String, String> params2 = base.avatarParams(
        event.getAuthorName(), 
        event.getAuthorEmail(), 
        event.getUserName(), 
        event.getLanguage());
    // Avatar values are merged last, so any key they share with the base params takes the avatar
    // value.
    params.putAll(params2);
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageApprovedEvent event) {
    Integer siteId = event.getSiteId();
    EventType type = event.getType();
    // Collect all users except the author
    Set<Recipient> users = new HashSet<>();
    Set<Recipient> allUsers = recipientService.findUsersByRole(siteId, type);
    // A new HashSet is filled here, so the removal below changes only this set and not the
    // repository's result.
    users.addAll(allUsers);
    Set<Recipient> localAuthor = recipientService.findUsersByOrganizationAndEmail(
        event.getAuthorSiteId(), 
        event.getEmail());
    users.remove(localAuthor);
    return users;
  }
}
