/*
 * Request body that assigns an organization role to a user.
 */
package com.valtevik.webhelp.feedback.organization;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrganizationUserRoleDTO {
  /**
   * The whole value must be one of these six roles, so the owner role cannot be assigned through
   * this DTO.
   */
  @NotEmpty
  @Pattern(regexp = "ROLE_ORGANIZATION_MODERATOR|ROLE_ORGANIZATION_ADMIN|ROLE_ORGANIZATION_BILLING_MANAGER|ROLE_ORGANIZATION_TRUSTED|ROLE_ORGANIZATION_BANNED|ROLE_ORGANIZATION_MEMBER")
  private String role;

  @Valid
  @NotNull
  private UserInfoDTO user;
}
