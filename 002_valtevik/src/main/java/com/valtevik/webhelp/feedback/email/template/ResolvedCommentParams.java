package com.valtevik.webhelp.feedback.email.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.MessageResolvedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link MessageResolvedEvent}.
 * 
 * To adapt the parameters to this template we use both common and specific
 * parameters. Common parameters can be found in {@link CommentTemplate} and
 * specific parameters for each type of event.
 * 
 */
public class ResolvedCommentParams implements TemplateParams<MessageResolvedEvent> {
  /**
   * Common functionality for email templates regarding a comment.
   */
  private CommentTemplate commonParams;
  /** For obtaining a set of recipients for this type of event. */
  private UserRepository recipientResolver;

  /**
   * Constructor.
   * 
   * @param commonParams      Used to resolve parameters.
   * @param recipientResolver For obtaining recipients for this type of event.
   */
  public ResolvedCommentParams(CommentTemplate commonParams, UserRepository recipientResolver) {
    this.commonParams = commonParams;
    this.recipientResolver = recipientResolver;
  }

  @Override
  public Map<String, Object> basicParams(MessageResolvedEvent e) {
    // Basic parameters come from the shared CommentTemplate site parameters and take no recipient.
    return commonParams.buildSiteParams(e);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageResolvedEvent e) throws TokenGenerationException {
    // Both parameter sets start from withModerationLink, which builds a new map on each call.
    Map<String, Object> params = withModerationLink(userId, e);
    // Plain text gets the formatted message; the HTML set gets the raw message.
    params.put("messageContent", TemplateUtils.formatPlainMessage(e.getMessage()));
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageResolvedEvent e) throws TokenGenerationException {
    Map<String, Object> params = withModerationLink(userId, e);
    params.put("messageContent", e.getMessage());
    
    // Avatar parameters are added last and win on any shared key.
    params.putAll(commonParams.avatarParams(e.getCommentAuthor(), e.getUserEmail(), e.getUserAvatarPath(), e.getUserLanguage()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageResolvedEvent e) {
    Integer orgId = e.getOrganizationId();
    
    Set<Recipient> recipients = new HashSet<>();
    // Only the single user returned by this lookup is notified, not a role-based group.
    Recipient r = recipientResolver.findByNameEmailAndOrganization(e.getResolvedBy(), e.getRelPath(), orgId);
    // A failed lookup gives an empty set rather than a set holding null.
    if (r != null) {
      recipients.add(r);
    }
    return recipients;
  }
  
  /**
   * Inserts the URL for moderating the message into the parameters.
   * 
   * @see ResolvedCommentParams
   * 
   * @param userId The Id of the recipient.
   * @param e      The event.
   * 
   * @return The template parameters including the required URL.
   * 
   * @throws TokenGenerationException If token generation fails.
   */
  private Map<String, Object> withModerationLink(Integer userId, MessageResolvedEvent e) throws TokenGenerationException {
    // buildParams must return a mutable map, because one more entry is added to it.
    Map<String, Object> params = commonParams.buildParams(e, userId);
    
    params.put("commentsModerationURL", e.getResolutionReason());
    
    return params;
  }
  
  @Override
  public String htmlTemplateName(MessageResolvedEvent e) {
    // Fixed template names override the defaults that TemplateUtils derives from the event.
    return "member-message-resolved-html.template";
  }
  
  @Override
  public String plainTemplateName(MessageResolvedEvent e) {
    return "member-message-resolved-plain-text.template";
  }
}
