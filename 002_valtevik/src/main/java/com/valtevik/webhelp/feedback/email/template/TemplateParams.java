package com.valtevik.webhelp.feedback.email.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

/**
 * Interface for obtaining parameters for a specific type of event.
 * 
 * @param <T> A subtype of {@link FeedbackEvent}.
 * 
 *
 */
public interface TemplateParams<T extends FeedbackEvent> {
  
  /**
   * Get the basic parameters of this specific type of event.
   * 
   * @param event The event.
   * 
   * @return The basic parameters.
   */
  Map<String, Object> basicParams(T event);
  
  /**
   * Get the essential parameters for this specific type of event.
   * 
   * @param userId The Id of the recipient.
   * @param event  The event.
   * 
   * @return The parameters.
   * 
   * @throws TokenGenerationException  If token generations fails.
   */
  Map<String, Object> templateParams(Integer userId, T event) throws TokenGenerationException;
  
  /**
   * Get all the parameters for this specific type of event (extended version of
   * {@link #templateParams(Integer, FeedbackEvent)}).
   * 
   * @param userId The Id of the recipient.
   * @param event  The event.
   * 
   * @return The parameters.
   * 
   * @throws TokenGenerationException  If token generations fails.
   */
  Map<String, Object> extendedParams(Integer userId, T event) throws TokenGenerationException;
  
  /**
   * Get a set of recipients for this type of event.
   * 
   * @param event The event
   * 
   * @return A set of recipients for this event.
   */
  Set<Recipient> recipients(T event);
  
  /**
   * Converts this object to a {@link TemplateEmailRenderer} for the specified
   * event.
   * 
   * @param e The event.
   * 
   * @return The renderer.
   */
  default TemplateEmailRenderer<T> toMessage(T e) {
    // The renderer receives this instance together with the event, and calls back into these
    // methods to build the email.
    return new TemplateEmailRenderer<>(this, e);
  }
  
  /**
   * Get the HTML template name for this type of event.
   * 
   * @param e The event.
   * 
   * @return The template. 
   */
  default String htmlTemplateName(T e) {
    // By default the template name is derived from the event by TemplateUtils. Implementations
    // with fixed names override this method.
    return TemplateUtils.htmlTemplateName(e);
  }
  
  /**
   * Get the plain-text template name for this type of event.
   * 
   * @param e The event.
   * 
   * @return The template. 
   */
  default String plainTemplateName(T e) {
    // Same rule as the HTML name: derived from the event unless overridden.
    return TemplateUtils.plainTextTemplateName(e);
  }
  
  /**
   * Get the subject, if any, for this type of event.
   * 
   * @param e The event.
   * 
   * @return The subject, if defined.
   */
  default String subject(T e) {
    // Null means this class supplies no subject, so callers must handle a null return. Override to
    // provide one.
    return null;
  }

  /**
   * @param e The event.
   * @return The address that replies go to, or <code>null</code> for the sender's.
   */
  default String getSenderEmail(T e) {
    return null;
  }
}
