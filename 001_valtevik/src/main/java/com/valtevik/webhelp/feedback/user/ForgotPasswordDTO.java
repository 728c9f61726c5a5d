/*
 * Request for a password reset: emailAddress must be non-empty and email-shaped, while the captcha
 * and organization fields carry no constraints.
 */
package com.valtevik.webhelp.feedback.user;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ForgotPasswordDTO {
  
  @NotEmpty
  @Email
  private String emailAddress;
  
  private String captchaToken;
  
  private String organizationId;
  
  private String organizationToken;
}
