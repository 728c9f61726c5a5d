package com.valtevik.webhelp.feedback.user;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ForgotPasswordDTO {
  
  /**
   * Must be non-empty and a valid email. The other fields have no constraints and may be null.
   */
  @NotEmpty
  @Email
  private String emailAddress;
  
  private String captchaToken;
  
  private String organizationId;
  
  private String organizationToken;
}
