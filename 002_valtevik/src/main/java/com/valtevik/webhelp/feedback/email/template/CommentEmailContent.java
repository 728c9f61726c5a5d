/*
 * Supplies template parameters and recipients for emails about a reopened message, building on a
 * shared CommentTemplate for site, per-user and avatar values. Both per-recipient builders start
 * from moderationParams, which takes base.buildParams for the given user and then sets
 * commentsModerationURL from the event's reopen note. The plain variant then adds the message text
 * passed through TemplateUtils.formatPlainMessage, and the extended one adds the raw text plus
 * avatar values. Recipients come from the user repository, looked up by the event's site id and
 * event type.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageReopenedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Forms reopened comment email content.
 * 
 *
 */
public class CommentEmailContent implements TemplateParams<MessageReopenedEvent> {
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
   * @param base Base content.
   * @param recipientService Recipient service.
   */
  public CommentEmailContent(CommentTemplate base, UserRepository recipientService) {
    this.base = base;
    this.recipientService = recipientService;
  }
  
  @Override
  public Map<String, Object> basicParams(MessageReopenedEvent event) {
    // Only site-level values are built here; no user id is involved, so this path does not
    // generate a token.
    return base.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageReopenedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = moderationParams(userId, event);
    // Plain-text templates get the formatted message under this key, while extendedParams stores
    // the unformatted content under the same key.
    params.put("messageContent", TemplateUtils.formatPlainMessage(event.getMessageContent()));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageReopenedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = moderationParams(userId, event);
    params.put("messageContent", event.getMessageContent());
    // Avatar values come back as strings and are merged last, so any key they share with the
    // moderation params overwrites the earlier value.
    Map<String, String> params2 = base.avatarParams(
        event.getAuthorName(), 
        event.getAuthorEmail(), 
        event.getUserName(), 
        event.getLanguage());
    params.putAll(params2);
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageReopenedEvent event) {
    Integer siteId = event.getSiteId();
    EventType type = event.getType();
    // Collect all users but the author
    Set<Recipient> users = new HashSet<>();
    Set<Recipient> allUsers = recipientService.findUsersByRole(siteId, type);
    // The users are copied into a new HashSet, so the removal below changes only this set and not
    // the one the repository returned.
    users.addAll(allUsers);
    Set<Recipient> localAuthor = recipientService.findUsersByOrganizationAndEmail(
        event.getAuthorSiteId(), 
        event.getEmail());
    users.remove(localAuthor);
    return users;
  }

  /**
   * Builds template parameters that represents moderation data.
   * 
   * @param userId User id.
   * @param event Reopened event.
   * @return iModerate default email parameters.
   * @throws TokenGenerationException Exception.
   */
  private Map<String, Object> moderationParams(Integer userId, MessageReopenedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = base.buildParams(event, userId);
    // This is put after buildParams, so it replaces any commentsModerationURL the base map may
    // already hold.
    params.put("commentsModerationURL", event.getReopenNote());
    return params;
  }
}
