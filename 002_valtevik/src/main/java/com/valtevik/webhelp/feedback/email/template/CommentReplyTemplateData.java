/*
 * Supplies the template parameters for a MessageAddedEvent, relying on CommentTemplate for the
 * site and shared comment values and on UserRepository for who gets the mail. templateParams and
 * extendedParams share buildCommonParams and differ only in how the message is added: the plain
 * set gets formatted content, while the extended set gets the raw content plus avatar values.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.Map;
import java.util.Set;

/**
 * {@link TemplateParams} implementation for reply message events.
 */
public class CommentReplyTemplateData implements TemplateParams<MessageAddedEvent> {
 
  private CommentTemplate commentHelper;
  
  private UserRepository commentRecipients;
  
  public CommentReplyTemplateData(CommentTemplate commentHelper, UserRepository commentRecipients) {
    super();
    this.commentHelper = commentHelper;
    this.commentRecipients = commentRecipients;
  }
  
  @Override
  public Map<String, Object> basicParams(MessageAddedEvent event) {
    return commentHelper.buildSiteParams(event);
  }
  
  @Override
  public Map<String, Object> templateParams(Integer organizationId, MessageAddedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = buildCommonParams(organizationId, event);

    // formatPlainMessage converts the content from HTML to text and wraps it at whitespace so that
    // lines stay within 80 characters.
    params.put(TemplateParameters.MESSAGE_CONTENT, TemplateUtils.formatPlainMessage(event.getMessageContent()));

    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer organizationId, MessageAddedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = buildCommonParams(organizationId, event);
    
    params.put(TemplateParameters.MESSAGE_CONTENT, event.getMessageContent());
    // putAll runs after the common values, so an avatar key that repeats a common key overwrites
    // it.
    params.putAll(commentHelper.avatarParams(event.getVersionId(), 
        event.getAuthorEmail(), event.getUserName(), event.getLanguage()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(MessageAddedEvent event) {
    Integer organizationId = event.getOrganizationId();
    EventType eventType = event.getType();
    // Recipients come from the repository lookup by the event's organization ID and event type.
    return commentRecipients.findUsersByRole(organizationId, eventType);
  }

  private Map<String, Object> buildCommonParams(Integer organizationId, MessageAddedEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = commentHelper.buildParams(event, organizationId);

    params.put(TemplateParameters.COMMENTS_MODERATION_URL, event.getCommentsModerationUrl());
    return params;
  }  

  
  
}
