package com.valtevik.webhelp.feedback.mail.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Comments template provider.
 */
public class CommentTemplateProvider implements NotificationProvider<MessageAddedEvent> {

  /**
   * The comments template builder.
   */
  private CommentModelBuilder commentModelBuilder;

  /**
   * The feedback repository.
   */
  private FeedbackRepository recipientResolver;

  /**
   * Constructor.
   * 
   * @param commentModelBuilder The comments template builder.
   * @param recipientResolver The feedback repository used to resolve recipients.
   */
  public CommentTemplateProvider(CommentModelBuilder commentModelBuilder, FeedbackRepository recipientResolver) {
    this.commentModelBuilder = commentModelBuilder;
    this.recipientResolver = recipientResolver;
  }
  @Override
  public Map<String, Object> buildSummaryModel(MessageAddedEvent event) {
    return commentModelBuilder.buildSummaryModel(event);
  }
  @Override
  public Map<String, Object> buildModel(Integer organizationUnitId, MessageAddedEvent event) throws TokenEncodingException {
    Map<String, Object> model = buildCommentBaseModel(organizationUnitId, event);
    // The plain-text body gets the message converted to plain text and wrapped at 80 characters.
    model.put("messageContent", EmailTemplates.formatPlainText(event.getMessageContent()));
    return model;
  }

  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationUnitId, MessageAddedEvent event) throws TokenEncodingException {
    Map<String, Object> model = buildCommentBaseModel(organizationUnitId, event);
    // The HTML body keeps the message content as it came in the event.
    model.put("messageContent", event.getMessageContent());
    // Author and page bindings are added last and replace any equal keys from the base model.
    model.putAll(commentModelBuilder.buildHtmlModel(event.getAuthorName(), event.getAuthorEmail(),
        event.getPageTitle(), event.getPageUrl()));

    return model;
  }

  @Override
  public Set<Recipient> getRecipients(MessageAddedEvent event) {
    // Recipients are looked up by the event's own organization unit and type, not by the id passed
    // to the model methods.
    Integer organizationUnitid = event.getOrganizationUnitId();
    EventType eventType = event.getEventType();
    return recipientResolver.findByOrganizationAndRole(organizationUnitid, eventType);
  }

  /**
   * Creates the base comments bindings.
   *
   * @param organizationUnitId The ID of the organization unit.
   * @param event The triggering event.
   * 
   * @return The comment model.
   * 
   * @throws TokenEncodingException For encoding issues.
   */
  private Map<String, Object> buildCommentBaseModel(Integer organizationUnitId, MessageAddedEvent event) throws TokenEncodingException {
    // Shared by both bodies so they carry the same moderation link; the message content is added
    // by each caller.
    Map<String, Object> model = commentModelBuilder.buildModel(event, organizationUnitId);
    model.put("commentsModerationURL", event.getCommentsModerationUrl());
    return model;
  }
}
