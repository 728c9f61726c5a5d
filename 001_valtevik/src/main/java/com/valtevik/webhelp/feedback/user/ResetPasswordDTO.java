/*
 * Reset request carrying only a new password, which must be non-empty; no length rule is declared.
 */
package com.valtevik.webhelp.feedback.user;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResetPasswordDTO {

  @NotEmpty
  private String newPassword;
  
}
