package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Handles generic granted authorities based on user's role. 
 *
 */
public class UserRoleAuthorities {
	/**
	 * All roles must start with this prefixes
	 */
	public static final String ROLE_PREFIX="ROLE_";
	
	/**
	 * User role
	 */
	public static final String USER_ROLE="USER";
	/**
	 * Application part role for anonymous
	 */
	public static final String ANONYMOUS_ROLE="ANONYMOUS";
	/**
	 * Application part role for application admin members
	 */
	public static final String APPLICATION_ADMIN_ROLE="APPLICATION_ADMIN";
	
	/**
	 * Application part role for users who asked for account deletion
	 */
	public static final String ACCOUNT_DELETED_ROLE="ACCOUNT_DELETED";

	/**
	 * Generates authorities based on user details 
	 * @param user current user
	 * @return authorities based on role
	 */
	public List<GrantedAuthority> getAuthorities(User user) {
		// Throws NullPointerException when the user has no details or no application role. The
		// stored role must be the full prefixed string, e.g. "ROLE_" + "USER" = "ROLE_USER"; a
		// bare "USER" matches no branch.
		String applicationRole = user.getUserDetails().getApplicationRole();
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		if (applicationRole.equals(ROLE_PREFIX+UserRoleAuthorities.ANONYMOUS_ROLE)) {
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX+UserRoleAuthorities.ANONYMOUS_ROLE));
		} else if (applicationRole.equals(ROLE_PREFIX+UserRoleAuthorities.USER_ROLE)) {
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX+UserRoleAuthorities.USER_ROLE));
		} else if (applicationRole.equals(ROLE_PREFIX+UserRoleAuthorities.APPLICATION_ADMIN_ROLE)) {
			//admin should have also USER_ROLE authorities
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX+UserRoleAuthorities.USER_ROLE));
			// Admins end up with two authorities, ROLE_USER then ROLE_APPLICATION_ADMIN.
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX+UserRoleAuthorities.APPLICATION_ADMIN_ROLE));
		} else if(applicationRole.equals(ROLE_PREFIX+UserRoleAuthorities.ACCOUNT_DELETED_ROLE)) {
			authorities.add(new SimpleGrantedAuthority(ROLE_PREFIX+UserRoleAuthorities.ACCOUNT_DELETED_ROLE));
		}
		// An unrecognised role falls through every branch and yields an empty list, never an
		// error.
		return authorities;
	}
}
