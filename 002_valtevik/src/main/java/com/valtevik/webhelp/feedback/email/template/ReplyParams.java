package com.valtevik.webhelp.feedback.email.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageEditedApprovedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * A class for obtaining the parameters for email regarding
 * {@link MessageEditedApprovedEvent}.
 * 
 * To adapt the parameters to this template we use both common and specific
 * parameters. Common parameters can be found in {@link CommentTemplate} and
 * specific parameters for each {@link EventType}.
 * 
 */
public class ReplyParams implements TemplateParams<MessageEditedApprovedEvent> {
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
  public ReplyParams(CommentTemplate commonParams, UserRepository recipientResolver) {
    this.commonParams = commonParams;
    this.recipientResolver = recipientResolver;
  }
  
  @Override
  public Map<String, Object> basicParams(MessageEditedApprovedEvent e) {
    // Basic parameters come from the shared CommentTemplate site parameters.
    return commonParams.buildSiteParams(e);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageEditedApprovedEvent e) throws TokenGenerationException {
    Map<String, Object> params = commonParams.buildParams(e, userId);
    
    // targetUser is added after buildParams, so it overrides any same-named key from there.
    params.putAll(targetUserParams(userId, e));
    // Plain text gets the formatted message; the HTML set gets the raw message.
    params.put("messageContent", TemplateUtils.formatPlainMessage(e.getMessage()));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageEditedApprovedEvent e) throws TokenGenerationException {
    Map<String, Object> params = commonParams.buildParams(e, userId);
    
    params.putAll(targetUserParams(userId, e));
    params.put("messageContent", e.getMessage());
    
    // Avatar parameters are added last and win on any shared key.
    params.putAll(commonParams.avatarParams(e.getUserName(), e.getUserEmail(), e.getUserAvatarPath(), e.getUserLanguage()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageEditedApprovedEvent e) {
    Integer orgId = e.getOrganizationId();
    Integer approvedBy = e.getApprovedBy();
    String approvedByEmail = e.getApprovedByEmail();
    EventType eventType = e.getType();
    
    // The union of role-based users and the approver lookup goes into a new set. Duplicates
    // collapse by Recipient equality, and the resolver's collections are not modified.
    Set<Recipient> recipients = new HashSet<>();
    recipients.addAll(recipientResolver.findUsersByRole(orgId, eventType));
    recipients.addAll(recipientResolver.findUsersByOrganizationAndEmail(approvedBy, approvedByEmail));
    recipients.remove(recipientResolver.findUsersByOrganizationAndEmail(e.getAuthorOrganizationId(), e.getAuthorEmail()));
    
    return recipients;
  }
  
  /**
   * Resolves the request specific parameters for this type of email.
   * 
   * @param userId The Id of the recipient.
   * @param e      The event.
   * 
   * @return The template parameters obtained.
   */
  private Map<String, String> targetUserParams(Integer userId, MessageEditedApprovedEvent e) {
    Map<String, String> params = new HashMap<>();
    // The first matching branch wins. getAuthorName must be non-null, and findById must find the
    // recipient, or this throws. Otherwise a user named "Ana" gives "Ana's".
    if (e.getAuthorName().equals(e.getUserName())) {
      params.put("targetUser", "his");
    } else if (recipientResolver.findById(userId).getEmail().equals(e.getApprovedText())) {
      params.put("targetUser", "your");
    } else {
      params.put("targetUser", e.getUserName() + "'s");
    }
    return params;
  }
}
