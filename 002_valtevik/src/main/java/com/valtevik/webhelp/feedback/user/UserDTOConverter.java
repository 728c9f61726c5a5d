package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteOwner;
import com.valtevik.webhelp.feedback.util.StringUtil;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.RegisterUserDTO;
import com.valtevik.webhelp.feedback.user.upload.AvatarUploadService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * A Mapper from and to UserDTO
 */
@Component
public class UserDTOConverter {

    /**
     * Avatar colors
     */
    private static final String[] AVATAR_COLORS =
            { "#B077AC", "#85B67D", "#877EC0", "#D07185", "#65A7FD" };
    
    
    @Autowired
    private PasswordEncoder passwordEncoder;
    
    /**
     * The service for the uploaded user avatars.
     */
	@Autowired
	@Qualifier("avatarUploadService")
	private AvatarUploadService avatarUploadService;

    @Autowired
    private DateUtils dateUtils;
	
	@Autowired
	private OrganizationService organizationService;
    
    /**
     * Method to convert a UserInfoDTO to a User
     * @param userDTO
     * @return user
     */
	public User convertFromUserDTO(UserInfoDTO userDTO) {
		// No credentials, organization or organization role are set here.
		User user = new User();
		user.setName(userDTO.getName());
		user.setEmail(userDTO.getEmail());
		user.setUserDetails(new UserDetails());
		user.getUserDetails().setCompany("TODO");
		user.getUserDetails().setDate(new Timestamp(System.currentTimeMillis()));
		user.getUserDetails().setApplicationRole(UserRole.ROLE_USER.getRoleName());
		return user;
	}
	
	/**
	 * Method to convert a UserDTO to a User
	 * 
	 * @param userDTO
	 * @return user
	 */
	public User convertFromUserDTO(RegisterUserDTO userDTO, Organization organization, OrganizationRoles role) {
		// Defaults to an unvalidated account with status "created".
		return convertFromUserDTO(userDTO, organization, role, false);
	}

	/**
	 * Method to convert a UserDTO to a User
	 * 
	 * @param userDTO
	 * @param organization
	 * @param role
	 * @param validated
	 * @return user
	 */
	public User convertFromUserDTO(RegisterUserDTO userDTO, Organization organization, OrganizationRoles role,
			boolean validated) {
		User user = new User();
		user.setName(userDTO.getName());
		user.setEmail(userDTO.getEmail());
		// Only the encoded password is stored, never the raw one.
		String pass = passwordEncoder.encode(userDTO.getPassword());
		// "validated" must match the exact status UserInfoDTO checks to set isValidated. Anything
		// else, including "created", reads as not validated.
		PlatformCredentials pc = new PlatformCredentials(pass, validated ? "validated" : "created");
		// One timestamp is shared so the registration date and the details date are identical.
		Timestamp currentTimeMillis = new Timestamp(System.currentTimeMillis());
		pc.setRegistrationDate(currentTimeMillis);
		user.setPlatformCredentials(pc);
		
		user.setUserDetails(new UserDetails());
		user.getUserDetails().setCompany("TODO");
		user.getUserDetails().setDate(currentTimeMillis);
		user.getUserDetails().setApplicationRole(UserRole.ROLE_USER.getRoleName());
		user.setOrganization(organization);
		user.setOrganizationRole(role);
		return user;
	}

	/**
	 * Method to convert a User to a UserDTO
	 * 
	 * @param user
	 * @param isOAuthLogin if the user is logged via oauth
	 * @return user
	 */
	public UserInfoDTO convertToUserDTO(User user, boolean isOAuthLogin) {
		UserInfoDTO userDTO = new UserInfoDTO(user, isOAuthLogin);
		// A null deletion date becomes "infinite".
		userDTO.setTimeUntilDeletion(formatDeletionDate(user.getUserDetails().getDeletionDate()));
		userDTO.setAvatar(getAvatar(user));
    // Requires a non-null organization. It is also used for the membership, deletion and expiry
    // lookups below.
    String organizationId = user.getOrganization().getOrganizationId();
		userDTO.setOrganizationID(organizationId);
		// Overwrites the constructor's member default. It requires a non-null role.
		userDTO.setOrganizationRole(user.getOrganizationRole().name());
		
		// Moderation rights come from an organization membership lookup by email.
		userDTO.setHasSitesModerationRights(organizationService.isMember(user.getEmail(), organizationId));
		
		userDTO.setOrganizationDeleted(organizationService.isOrganizationDeleted(user.getOrganization().getOrganizationId()));
		userDTO.setOraganizationExpired(organizationService.isOrganizationExpired(user.getOrganization().getOrganizationId()));
		
		return userDTO;
	}

	/**
	 * compute the {@link UserAvatar} of a user based on its avatar.
	 * @param avatarName the name of avatar
	 * @param name the name of the user
	 * @param email the email of the user
	 * @return the user avatar
	 */
	public UserAvatar getAvatar(String avatarName, String name, String email) {
		UserAvatar userAvatar = new UserAvatar();
		if (!StringUtils.isEmpty(avatarName)) {
			// A plain name is served under /avatar/ only if the upload service has it. Otherwise
			// the URL stays unset and the avatar carries only a colour.
			if (!StringUtil.isUrl(avatarName) && avatarUploadService.exists(avatarName)) {
				StringBuilder avatarUrl = new StringBuilder();
				avatarUrl.append("/avatar/");
				avatarUrl.append(avatarName);
				userAvatar.setUrl(avatarUrl.toString());

			} else if (StringUtil.isUrl(avatarName)) {
				userAvatar.setUrl(avatarName);
			}
		}
		// The name is preferred so the colour stays the same for a given name. If both name and
		// email are null, pickAvatarColor throws.
		String key = name != null ? name : email;
		userAvatar.setColor(pickAvatarColor(key, null));
		return userAvatar;

	}
	
  /**
   * Method to convert a User to a UserDTO
   * 
   * @param user
   * @return user
   */
  public UserInfoDTO convertToUserDTO(User user) {
    return convertToUserDTO(user, false);
  }
	
	/**
	 * Transform the given deletion date to a proper form ("infinite" when there is no date).
	 * @param date
	 * @return String date
	 */
	private String formatDeletionDate(Timestamp date) {
		String result = "";
		if (date == null) {
			result = "infinite";
		} else {
			result = String.valueOf(DateUtils.formatTimestamp(date));
		}
		return result; 
	}
	
	/**
	 * Computes a color (from a set of colors) for the user.
	 * 
	 * @param key A key from which we extract a color for the user.
	 * @param avatarColors The set of colors to choose from. This parameter can be null to pick a color from
	 * the default predefined set of colors.
	 * 
	 * @return A color for this user. 
	 */
	private String pickAvatarColor(String key, String[] avatarColors) {
		// A null palette falls back to the default colours.
		if (avatarColors == null) {
			avatarColors = AVATAR_COLORS;
		}
		// hashCode may be negative. Widening it to an unsigned long keeps the index in
		// 0..length-1, e.g. hash -1 becomes 4294967295, and 4294967295 % 5 = 0. A plain -1 % 5
		// would give -1 and throw. key must not be null.
		return avatarColors[(int) (Integer.toUnsignedLong(key.hashCode()) % avatarColors.length)];
	}
  
  /**
   * Method to convert a SiteOwner to a UserInfoDTO. 
   * 
   * @return the UserInfoDTO
   */
  public UserInfoDTO convertSiteOwnerToDTO(SiteOwner owner) {
    // Only avatar, email and name are filled. The flags stay false and the rest stays null.
    UserInfoDTO userDTO = new UserInfoDTO();
    userDTO.setAvatar(getAvatar(owner.getOwnerAvatar(), owner.getOwnerName(), owner.getOwnerEmail()));
    userDTO.setEmail(owner.getOwnerEmail());
    userDTO.setName(owner.getOwnerName());
    return userDTO;
  }
  
  /**
   * Get the user avatar
   * @param user
   * @return user avatar
   */
  public UserAvatar getAvatar(User user) {
    // Requires non-null user details.
    return this.getAvatar(user.getUserDetails().getAvatarName(), user.getName(),  user.getEmail());
  }
  
}
