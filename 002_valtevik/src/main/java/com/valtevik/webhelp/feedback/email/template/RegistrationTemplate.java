/*
 * Produces registration confirmation email parameters from a SimpleActivityEvent by extending the
 * maps that BaseEmailContent returns. templateParams and extendedParams each start from the
 * matching base method. Both add the organization id, the confirmation link prefix and the
 * confirmation token, and extendedParams also adds userName. The single recipient is built from
 * the event's user id and email.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SimpleActivityEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Generates template parameters for registration events.
 */
public class RegistrationTemplate implements TemplateParams<SimpleActivityEvent> {

  /**
   * Template for common parameters of email events.
   */
  private BaseEmailContent baseTemplate;


  /**
   * Creates a new template based.
   * 
   * @param baseTemplate common parameters of email events.
   */
  public RegistrationTemplate(BaseEmailContent baseTemplate) {
    this.baseTemplate = baseTemplate;
  }

  @Override
  public Map<String, Object> basicParams(SimpleActivityEvent notificationEvent) {
    // Basic parameters come entirely from BaseEmailContent, and the event itself is not read.
    return baseTemplate.baseParams();
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, SimpleActivityEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> registrationParams = baseTemplate.templateParams(notificationEvent);
    registrationParams.put("organizationId", notificationEvent.getOrganizationId());
    // The confirmation link prefix and the token are stored under separate keys, because
    // confirmationUrl ends at token= without the token value.
    registrationParams.put("userConfirmationBaseUrl", confirmationUrl(notificationEvent.getBaseUrl()));
    registrationParams.put("confirmationToken", notificationEvent.getConfirmationToken());

    return registrationParams;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer userId, SimpleActivityEvent notificationEvent)
      throws TokenGenerationException {
    Map<String, Object> registrationParams = baseTemplate.extendedParams(notificationEvent);
    // userName is added only in the extended variant. Neither parameter method uses the userId
    // argument.
    registrationParams.put("userName", notificationEvent.getUserName());
    registrationParams.put("organizationId", notificationEvent.getOrganizationId());
    registrationParams.put("userConfirmationBaseUrl", confirmationUrl(notificationEvent.getBaseUrl()));
    registrationParams.put("confirmationToken", notificationEvent.getConfirmationToken());

    return registrationParams;
  }

  @Override
  public Set<Recipient> recipients(SimpleActivityEvent notificationEvent) {
    // The recipient is built from the event's own user id and email, and the set is sized for that
    // one entry.
    Recipient recipient = new Recipient(notificationEvent.getUserId(), notificationEvent.getEmail());

    Set<Recipient> recipients = new HashSet<Recipient>(1);
    recipients.add(recipient);

    return recipients;
  }

  /**
   * Prepare URL of the link used in registration confirmation page.
   * 
   * @param contextPath URL of the context path.
   * @return URL used in registration confirmation page.
   */
  private static String confirmationUrl(String contextPath) {
    // Appends the confirmation path with an empty token= parameter. For example, "ctx" becomes
    // "ctx/user/registration/confirm?token=".
    return contextPath
        + "/user/registration/confirm?token=";
  }

}
