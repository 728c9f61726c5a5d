/*
 * Request body carrying the email address used to recover an organization.
 */
package com.valtevik.webhelp.feedback.organization;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;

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

 /**
  * Has no constraints, so it may be null or empty.
  */
 private String captchaToken;
}
