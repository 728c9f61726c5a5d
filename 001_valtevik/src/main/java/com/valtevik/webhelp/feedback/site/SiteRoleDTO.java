/*
 * A request body that gives one role to a list of users on one site. Bean Validation requires the
 * site id, the role and at least one user.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import java.util.List;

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
public class SiteRoleDTO {

	@NotNull
	private Integer siteId;
	
	/**
	 * Only these five names pass, so ROLE_SITE_OWNER and ROLE_ANONYMOUS from SiteRole are rejected
	 * here.
	 */
	@NotEmpty
	@Pattern(regexp="ROLE_SITE_MODERATOR|ROLE_SITE_ADMIN|ROLE_SITE_USER|ROLE_SITE_TRUSTED_USER|ROLE_SITE_BANNED_USER")
	private String role;
	
	@NotEmpty
  @Valid
	private List<@NotNull UserInfoDTO> users;
	
}
