/*
 * Supplies template data for password-reset emails. Both body models start from the shared
 * BaseEmailContent maps and add the user's email, a reset URL prefix and the reset token. The
 * recipient id is never read. The recipient set holds only the single recipient built from the
 * event's user name and email.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.GenericSiteEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the parameters map for the "Reset Password" event.
 */
public class PasswordResetModelProvider implements TemplateParams<GenericSiteEvent> {

  /**
   * Base model builder.
   */
  private BaseEmailContent passwordModelBuilder;
  
  /**
   * Constructor.
   * 
   * @param passwordModelBuilder Base model.
   */
  public PasswordResetModelProvider(BaseEmailContent passwordModelBuilder) {
    this.passwordModelBuilder = passwordModelBuilder;
  }

  @Override
  public Map<String, Object> basicParams(GenericSiteEvent event) {
    // The subject map comes from the shared base content and does not look at the event.
    return passwordModelBuilder.baseParams();
  }
  
  @Override
  public Map<String, Object> templateParams(Integer recipientId, GenericSiteEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = passwordModelBuilder.templateParams(event);
    
    model.put("userEmail", event.getEmail());
    // The URL ends in "token=" and carries no token itself; the token is supplied separately as
    // resetPasswordToken. For example, base "/docs" gives "/docs/reset-password?token=".
    model.put("userResetPasswordBaseUrl", buildResetUrl(event.getBaseUrl()));
    model.put("resetPasswordToken", event.getResetToken());
    
    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, GenericSiteEvent event)
      throws TokenGenerationException {
    // This method puts the same three entries as templateParams on top of the extended base map,
    // so changes to one should be repeated in the other.
    Map<String, Object> model = passwordModelBuilder.extendedParams(event);
    
    model.put("userEmail", event.getEmail());
    model.put("userResetPasswordBaseUrl", buildResetUrl(event.getBaseUrl()));
    model.put("resetPasswordToken", event.getResetToken());

    return model;
  }
  
  @Override
  public Set<Recipient> recipients(GenericSiteEvent event) {
    Recipient recipient = new Recipient(event.getUserName(), event.getEmail());
    // The capacity is 1 because exactly one recipient is added.
    Set<Recipient> recipients = new HashSet<Recipient>(1);
    recipients.add(recipient);

    return recipients;
  }

  /**
   * This is plain concatenation. A trailing slash in baseUrl produces a double slash, and a null
   * baseUrl produces "null/reset-password?token=".
   */
  private static String buildResetUrl(String baseUrl) {
    return baseUrl + "/reset-password?token=";
  }
}
