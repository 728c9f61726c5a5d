package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageResolvedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Produces data needed to fill templates for resolved emails.
 * 
 *
 */
public class ModerationRequestEmailContent implements TemplateParams<MessageResolvedEvent> {
  /**
   * Building block for iModerate email params.
   */
  private CommentTemplate base;
  /**
   * User and owned site repository.
   */
  private UserRepository recipientService;

  /**
   * Constructor.
   * 
   * @param base Dependency block.
   * @param recipientService Dependencies to be injected. 
   */
  public ModerationRequestEmailContent(CommentTemplate base, UserRepository recipientService) {
    this.base = base;
    this.recipientService = recipientService;
  }

  @Override
  public Map<String, Object> basicParams(MessageResolvedEvent event) {
    // Site-level params only, with no per-recipient data, so no token is built here.
    return base.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageResolvedEvent event)
      throws TokenGenerationException {
    // Base and moderation params come first so the message content set below is the one the
    // template sees.
    Map<String, Object> params = moderationParams(userId, event);
    // Plain-text variant: the message goes through formatPlainMessage, while extendedParams keeps
    // it unformatted.
    params.put("messageContent", TemplateUtils.formatPlainMessage(event.getMessageContent()));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageResolvedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = moderationParams(userId, event);
    params.put("messageContent", event.getMessageContent());
    Map<String, String> params2 = base.avatarParams(
        event.getAuthorName(), 
        event.getAuthorEmail(), 
        event.getUserName(), 
        event.getLanguage());
    // Avatar params are merged last, so on a key clash they override the moderation params.
    params.putAll(params2);
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageResolvedEvent event) {
    Integer siteId = event.getSiteId();
    EventType eventType = event.getType();
    // Collect all users except the author
    Set<Recipient> users = new HashSet<>();
    Set<Recipient> allUsers = recipientService.findUsersByRole(siteId, eventType);
    users.addAll(allUsers);
    Set<Recipient> localAuthor = recipientService.findUsersByOrganizationAndEmail(
        event.getAuthorSiteId(), 
        event.getEmail());
    // Removal relies on Recipient equality; if the author is not among the users, or the lookup
    // gives null, the set is unchanged.
    users.remove(localAuthor);
    return users;
  }
  
  /**
   * Builds params specific for resolved events.
   * 
   * @param userId User id.
   * @param event Resolved event.
   * @return Email basic params.
   * @throws TokenGenerationException Token exception.
   */
  private Map<String, Object> moderationParams(Integer userId, MessageResolvedEvent event) 
      throws TokenGenerationException {
    // The map from buildParams is modified in place, so it must be a mutable map.
    Map<String, Object> params = base.buildParams(event, userId);
    params.put("commentsModerationURL", event.getResolutionReason());
    return params;
  }
}
