package com.valtevik.webhelp.feedback.email.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageRejectedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link MessageRejectedEvent}.
 * 
 * To adapt the parameters to this template we use both common and specific
 * parameters. Common parameters can be found in {@link CommentTemplate} and
 * specific parameters for each {@link EventType}.
 * 
 */
public class CommentParams implements TemplateParams<MessageRejectedEvent> {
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
  public CommentParams(CommentTemplate commonParams, UserRepository recipientResolver) {
    this.commonParams = commonParams;
    this.recipientResolver = recipientResolver;
  }

  @Override
  public Map<String, Object> basicParams(MessageRejectedEvent e) {
    // Basic parameters come from the shared CommentTemplate site parameters and take no recipient.
    return commonParams.buildSiteParams(e);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageRejectedEvent e) throws TokenGenerationException {
    // Both parameter sets start from withModerationLink, which builds a new map on each call. The
    // plain-text and HTML sets therefore never share state.
    Map<String, Object> params = withModerationLink(userId, e);
    // The plain-text template gets the message passed through formatPlainMessage; the HTML set
    // below gets it unchanged.
    params.put("messageContent", TemplateUtils.formatPlainMessage(e.getMessage()));
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageRejectedEvent e) throws TokenGenerationException {
    Map<String, Object> params = withModerationLink(userId, e);
    params.put("messageContent", e.getMessage());
    
    // Avatar parameters are added last, so any key they share with earlier entries takes the
    // avatar value.
    params.putAll(commonParams.avatarParams(e.getUserName(), e.getUserEmail(), e.getUserAvatarPath(), e.getUserLanguage()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageRejectedEvent e) {
    Integer orgId = e.getOrganizationId();
    EventType eventType = e.getType();
    
    // Role-based recipients are copied into a new set, so the resolver's collection is not
    // modified. Duplicates collapse by Recipient equality.
    Set<Recipient> recipients = new HashSet<>();
    recipients.addAll(recipientResolver.findUsersByRole(orgId, eventType));
    recipients.remove(recipientResolver.findUsersByOrganizationAndEmail(e.getAuthorOrganizationId(), e.getAuthorEmail()));
    
    return recipients;
  }
  
  /**
   * Inserts the URL for moderating the message into the parameters.
   * 
   * @see CommentParams
   * 
   * @param userId The Id of the recipient.
   * @param e      The event.
   * 
   * @return The template parameters including the required URL.
   * 
   * @throws TokenGenerationException If token generation fails.
   */
  private Map<String, Object> withModerationLink(Integer userId, MessageRejectedEvent e) throws TokenGenerationException {
    // buildParams must return a mutable map, because one more entry is added to it.
    Map<String, Object> params = commonParams.buildParams(e, userId);
    
    params.put("commentsModerationURL", e.getRejectedBy());
    
    return params;
  }
}
