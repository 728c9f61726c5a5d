package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Site role data.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteRoleDTO {
  /**
   * The ID of the site.
   */
  @NotNull
  private Integer siteId;
  /**
   * The role to assign to users.
   */
  @NotEmpty
  @Pattern(regexp = "ROLE_SITE_MODERATOR|ROLE_SITE_ADMIN|ROLE_SITE_USER|ROLE_SITE_TRUSTED_USER|ROLE_SITE_BANNED_USER")
  private String role;
  /**
   * The users to which to assign rights
   */
  @Valid
  @NotEmpty
  private List<@NotNull UserInfoDTO> users;
}
