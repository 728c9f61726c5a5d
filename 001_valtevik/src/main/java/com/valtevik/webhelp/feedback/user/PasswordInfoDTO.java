/*
 * Password change request: oldPassword must be non-empty, and newPassword must be non-empty and at
 * least eight characters long.
 */
package com.valtevik.webhelp.feedback.user;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PasswordInfoDTO {

  @NotEmpty
  private String oldPassword;
  
  @NotEmpty
  @Size(min = 8)
  private String newPassword;
  
}
