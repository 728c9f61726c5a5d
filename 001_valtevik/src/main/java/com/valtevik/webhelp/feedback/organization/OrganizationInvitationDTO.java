/*
 * Request body for inviting people to an organization. It names the organization, the role to
 * grant and the email addresses to invite.
 */
package com.valtevik.webhelp.feedback.organization;

import java.util.List;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrganizationInvitationDTO {
  @NotNull
  private String organizationId;

  /**
   * The pattern must match the whole value, so only these three roles can be granted by
   * invitation.
   */
  @NotEmpty
  @Pattern(regexp = "ROLE_ORGANIZATION_MODERATOR|ROLE_ORGANIZATION_ADMIN|ROLE_ORGANIZATION_BILLING_MANAGER")
  private String role;

  /**
   * The list must have at least one entry, and no entry may be null.
   */
  @NotEmpty
  private List<@NotNull String> emails;
}
