package com.valtevik.webhelp.feedback.site;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * The is* checks form a ladder where each role includes every role above it. Banned and anonymous
 * pass none of them. A banned user passes only isBannedUser.
 */
public enum SiteRole {
	ROLE_SITE_OWNER, 
	ROLE_SITE_ADMIN, 
	ROLE_SITE_MODERATOR, 
	ROLE_SITE_TRUSTED_USER, 
	ROLE_SITE_USER,
	ROLE_SITE_BANNED_USER,
	ROLE_ANONYMOUS;

	/**
	 * Matches the constant name exactly, case included. Null or unknown text yields ROLE_SITE_USER
	 * instead of an error.
	 */
	public static SiteRole getRole(String role) {
		Optional<SiteRole> findFirst = Stream.of(SiteRole.values()).filter(val -> val.name().equals(role)).findFirst();
		return findFirst.isPresent() ? findFirst.get() : SiteRole.ROLE_SITE_USER;
	}

	/**
	 * Checks whether the role has site owner rights.
	 * 
	 * @return <code>true</code> if the role is the site owner.
	 */
	public static boolean isOwner(SiteRole siteRole) {
		boolean hasOwnerRights = false;
		if (siteRole == SiteRole.ROLE_SITE_OWNER) {
			hasOwnerRights = true;
		}
		return hasOwnerRights;
	}

	/**
	 * Checks whether the role has site admin rights.
	 * 
	 * @return <code>true</code> if the role is site owner or admin.
	 */
	public static boolean isAdmin(SiteRole siteRole) {
		boolean hasAdminRights = false;
		if (isOwner(siteRole) || siteRole == SiteRole.ROLE_SITE_ADMIN) {
			hasAdminRights = true;
		}
		return hasAdminRights;
	}

	/**
	 * Checks whether the role has site moderator rights.
	 * 
	 * @return <code>true</code> if the role is admin-level or moderator.
	 */
	public static boolean isModerator(SiteRole siteRole) {
		boolean hasModeratorRights = false;
		if (isAdmin(siteRole) || siteRole == SiteRole.ROLE_SITE_MODERATOR) {
			hasModeratorRights = true;
		}
		return hasModeratorRights;
	}

	/**
	 * Checks whether the role has trusted user rights.
	 * 
	 * @return <code>true</code> if the role is moderator-level or trusted user.
	 */
	public static boolean isTrusted(SiteRole siteRole) {
		boolean hasTrustedRights = false;
		if (isModerator(siteRole) || siteRole == SiteRole.ROLE_SITE_TRUSTED_USER) {
			hasTrustedRights = true;
		}
		return hasTrustedRights;
	}

	/**
	 * Checks whether the role has site user rights.
	 * 
	 * @return <code>true</code> if the role is trusted-level or site user.
	 */
	public static boolean isUser(SiteRole siteRole) {
		boolean hasUserRights = false;
		if (isTrusted(siteRole) || siteRole == SiteRole.ROLE_SITE_USER) {
			hasUserRights = true;
		}
		return hasUserRights;
	}


	/**
	 * Outside the ladder: isUser returns false for a banned user.
	 */
	public static boolean isBannedUser(SiteRole siteRole) {
		boolean isBannedUser = false;
		if (siteRole == SiteRole.ROLE_SITE_BANNED_USER) {
			isBannedUser = true;
		}
		return isBannedUser;
	}


}
