/*
 * Supplies the template parameters for a MessageRestoredEvent. The shared values come from
 * CommentTemplate.buildParams plus the moderation URL key. The plain set adds formatted content,
 * and the extended set adds the raw content, a readable state and avatar values. Recipients are
 * the users the repository finds for the organization and event type, minus the user matched from
 * the event.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.MessageRestoredEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * {@link TemplateParams} implementation for comment restored messages.
 */
public class CommentTemplateData implements TemplateParams<MessageRestoredEvent> {

  /**
   * Helper object to compute basic parameters for comments.
   */
  private CommentTemplate commentTemplate;

  /**
   * User repository.
   */
  private UserRepository userRepository;
  
  public CommentTemplateData(CommentTemplate commentTemplate, UserRepository userRepository) {
    super();
    this.commentTemplate = commentTemplate;
    this.userRepository = userRepository;
  }
  
  @Override
  public Map<String, Object> basicParams(MessageRestoredEvent event) {
    return commentTemplate.buildSiteParams(event);
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, MessageRestoredEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = buildCommonParams(userId, event);
    // The plain-text body gets content converted from HTML and wrapped at 80 characters; the
    // extended set keeps the content as given.
    params.put(TemplateParameters.MESSAGE_CONTENT, TemplateUtils.formatPlainMessage(event.getMessageContent()));
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, MessageRestoredEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = buildCommonParams(userId, event);
    params.put(TemplateParameters.MESSAGE_CONTENT, event.getMessageContent());
      
    // Only the exact, case-sensitive text "open" gives "Open"; any other value, including null, is
    // reported as "Waiting for approval".
    if ("open".equals(event.getRestoredText())) {
      params.put(TemplateParameters.RESTORED_COMMENT_STATE, "Open");
    } else {
      params.put(TemplateParameters.RESTORED_COMMENT_STATE, "Waiting for approval");
    }

    params.putAll(commentTemplate.avatarParams(event.getVersionId(), 
        event.getAuthorEmail(), event.getUserName(), event.getLanguage()));

    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageRestoredEvent event) {
    Integer organizationId = event.getOrganizationId();
    EventType eventType = event.getType();
    
    // Copying into a fresh HashSet lets the removal below drop an entry without touching the set
    // the repository returned.
    Set<Recipient> recipients = new HashSet<>();
    // The removal below works only through Recipient equality and passes the event's page title as
    // the name. If findByNameAndEmail returns null or a recipient equal to no entry, the set is
    // returned unchanged.
    recipients.addAll(userRepository.findUsersByRole(organizationId, eventType));
    // Filter those admins that triggered the event.
    recipients.remove(userRepository.findByNameAndEmail(event.getPageTitle(), event.getEmail()));
    return recipients;
  }

  /**
   * Builds the parameters common to the template and extended parameters.
   * 
   * @param targetUser The recipient user ID.
   * @param event      The event to e-mail.
   * @return The template parameters.
   * @throws TokenGenerationException If the parameters cannot be built.
   */
  private Map<String, Object> buildCommonParams(Integer targetUser, MessageRestoredEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = commentTemplate.buildParams(event, targetUser);
    
    params.put(TemplateParameters.COMMENTS_MODERATION_URL, event.getRestoreReason());
    return params;
  }
  
  
}
