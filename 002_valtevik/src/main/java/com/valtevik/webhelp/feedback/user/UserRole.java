package com.valtevik.webhelp.feedback.user;

/**
 * Application roles which the users can have
 */
public enum UserRole {
	/**
	 * roleName is the stored string. For ROLE_APP_ADMIN it differs from the constant's name, so
	 * compare using getRoleName.
	 */
	ROLE_USER("ROLE_USER"),
	ROLE_ANONYMOUS("ROLE_ANONYMOUS"),
	ROLE_APP_ADMIN("ROLE_APPLICATION_ADMIN"),
	/**
	 * A user whose account was deleted.
	 */
	ROLE_ACCOUNT_DELETED("ROLE_ACCOUNT_DELETED"),
	
	ROLE_DELETED_DEFAULT("ROLE_DELETED_DEFAULT");


	private String roleName;

	UserRole(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}
}
