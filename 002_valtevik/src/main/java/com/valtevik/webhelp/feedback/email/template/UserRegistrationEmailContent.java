/*
 * Builds parameters for the welcome email sent after a new registration, on top of the shared
 * values from BaseEmailContent. templateParams and extendedParams both add the organization id,
 * the confirmation base URL and the confirmation token as separate keys, and extendedParams also
 * sets userName from the event's display name. The recipient set holds only the registering user,
 * built from the event's user id and email. Neither builder reads recipientId.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SimpleActivityEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Email params builder for Welcome new registrations emails.
 * 
 *
 */
public class UserRegistrationEmailContent implements TemplateParams<SimpleActivityEvent> {
  /**
   * Email components.
   */
  private BaseEmailContent base;

  /**
   * Constructor.
   * 
   * @param base Base content.
   */
  public UserRegistrationEmailContent(BaseEmailContent base) {
    this.base = base;
  }

  @Override
  public Map<String, Object> basicParams(SimpleActivityEvent event) {
    Map<String, Object> params = base.baseParams();
    params.put("organizationId", event.getOrganizationId());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, SimpleActivityEvent event)
      throws TokenGenerationException {
    // Starts from base.templateParams(event), while extendedParams starts from
    // base.extendedParams(event) and adds userName.
    Map<String, Object> params = base.templateParams(event);
    params.put("organizationId", event.getOrganizationId());
    // The URL ends with "token=" and the token is not appended here; it is stored separately under
    // confirmationToken.
    params.put("userConfirmationBaseUrl", confirmUrl(event.getBaseUrl()));
    params.put("confirmationToken", event.getConfirmationToken());
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, SimpleActivityEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = base.extendedParams(event);
    params.put("userName", event.getDisplayName());
    params.put("organizationId", event.getOrganizationId());
    params.put("userConfirmationBaseUrl", confirmUrl(event.getBaseUrl()));
    params.put("confirmationToken", event.getConfirmationToken());
    return params;
  }

  @Override
  public Set<Recipient> recipients(SimpleActivityEvent event) {
    // There is exactly one recipient: the registering user, identified by the event's user id and
    // email.
    Recipient recipient = new Recipient(event.getUserId(), event.getEmail());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * Builds the confirm registration url.
   * 
   * @param baseUrl Application base url.
   * @return The url.
   */
  private static String confirmUrl(String baseUrl) {
    // Plain concatenation: a base of "B" gives "B/user/registration/confirm?token=" with nothing
    // after the equals sign.
    return baseUrl + "/user/registration/confirm?token=";
  }
}
