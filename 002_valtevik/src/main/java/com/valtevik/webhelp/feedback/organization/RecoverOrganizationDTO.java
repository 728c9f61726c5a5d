/*
 * Carries the email and CAPTCHA token for an organization-id recovery request. The getter
 * lower-cases the email with Locale.ENGLISH and returns null for a null email.
 */
package com.valtevik.webhelp.feedback.organization;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecoverOrganizationDTO {
  @NotEmpty
  @Email
  private String emailAddress;
  private String captchaToken;

  public String getEmailAddress() {
    return emailAddress != null ? emailAddress.toLowerCase(Locale.ENGLISH) : null;
  }
}
