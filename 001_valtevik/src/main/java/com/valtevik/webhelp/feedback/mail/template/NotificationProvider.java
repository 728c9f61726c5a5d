package com.valtevik.webhelp.feedback.mail.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Provides the params for an email template
 * 
 * @param <T> Notification message type.
 */
public interface NotificationProvider<T extends Notification> {
  
  /**
   * Creates the params common to building all templates 
   * for this type of notification. 
   * 
   * @return The params
   */
  Map<String, Object> createBaseParams(T notification);

  /**
   * @param creatorId The ID of the recipient.
   * @return The low-level params for the templates. 
   * 
   * @throws TokenEncodingException 
   */
  Map<String, Object> createParams(final Integer creatorId, T notification)
      throws TokenEncodingException;

  /**
   * @param creatorId     The ID of the recipient.
   * @param notification Message with all the data needed to generate the params.
   * 
   * @return The full low-level params for the templates.
   * 
   * @throws TokenEncodingException
   */
  Map<String, Object> createFullParams(final Integer creatorId,
      T notification) throws TokenEncodingException;

  /**
   * Builds the mail needed to notify the participants about the specified
   * notification message.
   * 
   * @param notification Message with all the data needed to build the mail.
   * 
   * @return A builder for the mail that can notify the interested participants.
   */
  default EventMailBuilder<T> wrap(final T notification) {
    // The builder keeps this provider, so it can ask it for params, recipients, templates and
    // subject for this one notification.
    return new EventMailBuilder<>(this, notification);
  }

  /**
   * @param notification Message with all the data needed to generate the params.
   * @return The participants to be notified.
   */
  Set<Recipient> getRecipients(T notification);

  /**
   * @param notification Message with all the data needed to generate the params.
   * @return A template to use for the HTML body of the notification.
   */
  default String getHtmlTemplate(T notification) {
    // This default picks the template name from the notification. Implementations with fixed names
    // override it.
    return EmailTemplates.getHtmlTemplateName(notification);
  }
  
  /**
   * @param notification Message with all the data needed to generate the params.
   * @return A template to use for the text body of the notification.
   */
  default String getPlainTextTemplate(T notification) {
    // This default picks the plain-text template name from the notification, like the HTML
    // variant.
    return EmailTemplates.getPlainTextTemplateName(notification);
  }

  /**
   * @param notification Message with all the data needed to generate the params.
   * @return A custom subject for the mail message. Return null to use the default subject.
   */
  default String getSubject(T notification) {
    // Null tells the caller to fall back to the default subject, so overrides return a value only
    // when they need a custom one.
    return null;
  }
}
