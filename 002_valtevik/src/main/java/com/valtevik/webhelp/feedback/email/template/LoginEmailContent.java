package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.UserAlreadyRegisteredEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Email content for forgot password emails.
 * 
 *
 */
public class LoginEmailContent implements TemplateParams<UserAlreadyRegisteredEvent> {

  /**
   * Email base parameters.
   */
  private BaseEmailContent base;

  /**
   * Constructor.
   * 
   * @param base Base content.
   */
  public LoginEmailContent(BaseEmailContent base) {
    this.base = base;
  }

  @Override
  public Map<String, Object> basicParams(UserAlreadyRegisteredEvent event) {
    // Shared base params plus the organization id; no links, so nothing depends on the recipient.
    Map<String, Object> params = base.baseParams();
    params.put("organizationId", event.getOrganizationId());
    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, UserAlreadyRegisteredEvent event)
      throws TokenGenerationException {
    // Starts from base.templateParams(event), while extendedParams starts from
    // base.extendedParams(event) and adds userName.
    Map<String, Object> params = base.templateParams(event);
    params.put("userEmail", event.getEmail());
    params.put("organizationId", event.getOrganizationId());
    // Both links are built on the same base URL and carry the user email as auth_origin.
    params.put("loginURL", loginUrl(
        event.getBaseUrl(), 
        event.getOrganizationId(), 
        event.getConfirmationToken(), 
        event.getUserEmail()));
    params.put("userResetPasswordBaseUrl", resetUrl(
        event.getBaseUrl(), 
        event.getUserName(), 
        event.getUserEmail()));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer recipientId, UserAlreadyRegisteredEvent event)
      throws TokenGenerationException {
    // The same links as templateParams; the order of the puts does not matter, since every key is
    // distinct.
    Map<String, Object> params = base.extendedParams(event);
    params.put("userName", event.getDisplayName());
    params.put("userEmail", event.getEmail());
    params.put("organizationId", event.getOrganizationId());
    params.put("userResetPasswordBaseUrl", resetUrl(
        event.getBaseUrl(), 
        event.getUserName(), 
        event.getUserEmail()));
    params.put("loginURL", loginUrl(
        event.getBaseUrl(), 
        event.getOrganizationId(), 
        event.getConfirmationToken(), 
        event.getUserEmail()));
    return params;
  }
  
  @Override
  public Set<Recipient> recipients(UserAlreadyRegisteredEvent event) {
    // A single recipient built from the event's user id and email.
    Recipient recipient = new Recipient(event.getUserId(), event.getEmail());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * Builds the login link that will be included in email.
   * 
   * @param baseUrl Application base url.
   * @param organizationId Organization id.
   * @param confirmationToken Confirm reg token.
   * @param userEmail User email.
   * @return The url.
   */
  private static String loginUrl(String baseUrl, String organizationId, String confirmationToken, String userEmail) {
    // Example: baseUrl "B", token "T", email "E" give "B/login?o_token=T&auth_origin=E". Values
    // are inserted as given.
    return String.format("%s/login?o_token=%s&auth_origin=%s", baseUrl, confirmationToken, userEmail);
  }
  
  /**
   * Builds the reset password link that will be included in email.
   * 
   * @param baseUrl Application base url.
   * @param userName Value passed as the reset token.
   * @param userEmail User email.
   * @return The url.
   */
  private static String resetUrl(String baseUrl, String userName, String userEmail) {
    // Example: "B", "N", "E" give "B/reset-password?token=N&auth_origin=E".
    return String.format("%s/reset-password?token=%s&auth_origin=%s", baseUrl, userName, userEmail);
  }
}
