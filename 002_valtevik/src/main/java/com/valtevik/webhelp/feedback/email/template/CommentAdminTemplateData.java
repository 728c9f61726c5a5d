package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageEditedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * {@link TemplateParams} implementation for edited message events.
 */
public class CommentAdminTemplateData implements TemplateParams<MessageEditedEvent> {

  /**
   * Helper object to compute basic parameters for comments.
   */
  private CommentTemplate commentHelper;

  /**
   * User repository.
   */
  private UserRepository commentRecipients;

  public CommentAdminTemplateData(CommentTemplate commentHelper, UserRepository commentRecipients) {
    super();
    this.commentHelper = commentHelper;
    this.commentRecipients = commentRecipients;
  }
  
  @Override
  public Map<String, Object> basicParams(MessageEditedEvent event) {
    return commentHelper.buildSiteParams(event);
  }

  /**
   * The plain-text body is sanitized, has its whitespace collapsed and is wrapped at 80
   * characters. extendedParams gets the content unformatted.
   */
  @Override
  public Map<String, Object> templateParams(Integer organizationId, MessageEditedEvent event) 
      throws TokenGenerationException {
    Map<String, Object> params = buildCommonParams(organizationId, event);
    params.put(TemplateParameters.MESSAGE_CONTENT, TemplateUtils.formatPlainMessage(event.getMessageContent()));

    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer organizationId, MessageEditedEvent event) 
      throws TokenGenerationException {
    // Avatar keys are added after this map is built, so they replace any value of the same name.
    Map<String, Object> params = buildCommonParams(organizationId, event);
    params.put(TemplateParameters.MESSAGE_CONTENT, event.getMessageContent());
    
    //Add the author avatar params.
    params.putAll(commentHelper.avatarParams(event.getVersionId(), 
        event.getAuthorEmail(), event.getUserName(), event.getLanguage()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageEditedEvent event) {
    Integer organizationId = event.getOrganizationId();
    EventType eventType = event.getType();
    // Every user the repository returns for the organization and event type is notified. The user
    // who edited the comment is not filtered out.
    return commentRecipients.findUsersByRole(organizationId, eventType);
  }

  /**
   * Builds the parameters common to the template and extended parameters.
   * 
   * @param targetUser The recipient user ID.
   * @param event      The event to e-mail.
   * @return The template parameters.
   * @throws TokenGenerationException If the parameters cannot be built.
   */
  private Map<String, Object> buildCommonParams(Integer targetUser, MessageEditedEvent event)
      throws TokenGenerationException {
    // The map from buildParams is written to below, so it has to be mutable.
    Map<String, Object> params = commentHelper.buildParams(event, targetUser);

    
    params.put(TemplateParameters.COMMENTS_MODERATION_URL, event.getNewText());
    
    return params;
  }

}
