package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Data transfer object for the user information.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class UserInfoDTO {
	
	/**
	 * Indicates if the user is anonymous.
	 */
	private boolean isAnonymous;

	/**
	 * Indicates if the user has a deleted account.
	 */
	private boolean isDeletedAccount;

	/**
	 * Indicates if the user has a platform account.
	 */
	private boolean isPlatformAccount;

	/**
	 * The database ID of the user.
	 */
	private Integer userId;
	/**
	 * The email of the user.
	 */
	@NotEmpty
	@Email
	private String email;
	/**
	 * The name of the user.
	 */
	private String name;
	
	/**
	 * The avatar of the user.
	 */
	private UserAvatar avatar;
	
	/**
	 * If user is login with the oauth.
	 * 
	 */
	private boolean isOAuthLogin;
	
	/**
	 * The time until the account deletion.
	 */
	private String timeUntilDeletion;
	
	/**
	 * The organization ID if the user is part of one.
	 */
	private String organizationID;

	/**
	 * The role of the user inside the organization.
	 */
	private String organizationRole;
	
	private boolean isValidated;

  private boolean organizationDeleted;
  
  private boolean oraganizationExpired;
  
  private boolean hasSitesModerationRights;

  /**
	 * Creates a UserInfoDTO from a {@link User}.
	 * @param user the user.
	 * @param isOAuthLogin if the user is logged in via oauth.
	 */
	public UserInfoDTO(User user, boolean isOAuthLogin) {
		// Anonymous is detected by this exact, case-sensitive email. The raw field is used, not
		// the lowercased getter.
		this.isAnonymous = "anonymous@anonymous.com".equals(user.getEmail());
		this.userId = user.getId();
		this.email = user.getEmail();
		this.name = user.getName();
		this.isOAuthLogin = isOAuthLogin;
		this.organizationID = user.getOrganization().getOrganizationId();
		OrganizationRoles organizationRole = user.getOrganizationRole();
		// A missing role is reported as an organization member.
		if (organizationRole != null) {
			this.organizationRole = organizationRole.name();
		} else {
			this.organizationRole = OrganizationRoles.ROLE_ORGANIZATION_MEMBER.name();
		}
		
		UserDetails userDetails = user.getUserDetails();
    // Without details, the deleted and platform flags stay false.
    if (userDetails != null) {
      String applicationRole = userDetails.getApplicationRole();
      this.isDeletedAccount = UserRoles.isDeletedRole(applicationRole);
      this.isPlatformAccount = UserRoles.isApplicationAdminRole(applicationRole);
    }
    
    PlatformCredentials platformCredentials = user.getPlatformCredentials();
    if (platformCredentials != null) {
      // Only the exact status "validated" counts. Missing credentials leave this false.
      this.isValidated = "validated".equals(platformCredentials.getStatus());
    }
	}
	
	/**
	 * Treated as a non-OAuth login.
	 */
	public UserInfoDTO(User user) {
		this(user, false);
	}
	
	public String getEmail() {
		// Lowercased with a fixed locale so the result does not depend on the server's default
		// locale. The stored field keeps its original case.
		return email != null ? email.toLowerCase(Locale.ENGLISH) : null;
	}
	
}
