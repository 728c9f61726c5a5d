package com.valtevik.webhelp.feedback.util;

import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.site.SiteRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper class for converting between SiteRole and OrganizationRoles.
 */
public class RoleMapper {

  /**
   * Determines the elevated SiteRole based on the given OrganizationRoles and a base SiteRole.
   * The method compares the OrganizationRole with predefined cases and elevates the SiteRole if needed.
   *
   * @param organizationRole The OrganizationRole to compare against predefined cases.
   * @param baseSiteRole The base SiteRole to be possibly elevated.
   * @return The elevated SiteRole based on the given OrganizationRole.
   */
  public static SiteRole elevateSiteRole(OrganizationRoles organizationRole,
      SiteRole baseSiteRole) {
    // Banned and owner replace the base role unconditionally, so a banned organization role lowers
    // even a site owner. Trusted, moderator and admin replace it only when the matching SiteRole
    // check fails for the base. Member, null or any other role keeps the base.
    SiteRole elevatedSiteRole = baseSiteRole;

    // Check for specific OrganizationRole cases.
    if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_BANNED) {
      elevatedSiteRole = SiteRole.ROLE_SITE_BANNED_USER;
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_TRUSTED
        && !SiteRole.isTrusted(baseSiteRole)) {
      elevatedSiteRole = SiteRole.ROLE_SITE_TRUSTED_USER;
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_MODERATOR
        && !SiteRole.isModerator(baseSiteRole)) {
      elevatedSiteRole = SiteRole.ROLE_SITE_MODERATOR;
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_ADMIN
        && !SiteRole.isAdmin(baseSiteRole)) {
      elevatedSiteRole = SiteRole.ROLE_SITE_ADMIN;
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_OWNER) {
      elevatedSiteRole = SiteRole.ROLE_SITE_OWNER;
    }

    return elevatedSiteRole;
  }

  /**
   * Maps the given SiteRole to the corresponding OrganizationRoles.
   * 
   * @param siteRole The SiteRole to be mapped.
   * @return The corresponding OrganizationRoles for the given SiteRole.
   */
  public static OrganizationRoles toOrganizationRole(SiteRole siteRole) {
    OrganizationRoles organizationRole;
    // A null siteRole throws NullPointerException at the switch. ROLE_SITE_USER and any unlisted
    // role map to member.
    switch (siteRole) {
      case ROLE_SITE_OWNER:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_OWNER;
        break;
      case ROLE_SITE_ADMIN:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_ADMIN;
        break;
      case ROLE_SITE_MODERATOR:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_MODERATOR;
        break;
      case ROLE_SITE_TRUSTED_USER:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_TRUSTED;
        break;
      case ROLE_SITE_BANNED_USER:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_BANNED;
        break;
      default:
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_MEMBER;
        break;
    }
    return organizationRole;
  }

  /**
   * Maps the given SiteRole to a list of corresponding OrganizationRoles based on hierarchical
   * relationships of site roles. Each site role maps to the organization roles at or above its level.
   *
   * @param siteRole The SiteRole to map to OrganizationRoles.
   * @return A list of OrganizationRoles corresponding to the hierarchical mapping of SiteRole.
   */
  public static List<OrganizationRoles> organizationRolesFor(SiteRole siteRole) {
    // Each list runs from owner down to the given level, inclusive. Banned yields only banned, and
    // null or an unlisted role yields an empty list.
    List<OrganizationRoles> roles = new ArrayList<>();
    if (siteRole == SiteRole.ROLE_SITE_OWNER) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
    } else if (siteRole == SiteRole.ROLE_SITE_ADMIN) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
    } else if (siteRole == SiteRole.ROLE_SITE_MODERATOR) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);
    } else if (siteRole == SiteRole.ROLE_SITE_TRUSTED_USER) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_TRUSTED);
    } else if (siteRole == SiteRole.ROLE_SITE_USER) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_TRUSTED);
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_MEMBER);
    } else if (siteRole == SiteRole.ROLE_SITE_BANNED_USER) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_BANNED);
    }
    return roles;
  }
  
  /**
   * Maps the given OrganizationRole to the corresponding list of SiteRoles.
   *
   * @param organizationRole The OrganizationRole to be mapped.
   * @return A list of SiteRoles corresponding to the given OrganizationRole.
   * The list includes roles based on the hierarchy of permissions.
   */
  public static List<SiteRole> siteRolesFor(OrganizationRoles organizationRole) {
    // Unlike organizationRolesFor, the given level is excluded and only strictly higher site roles
    // are listed; for example, moderator gives owner and admin. Owner, banned, null or any other
    // role yields an empty list.
    List<SiteRole> roles = new ArrayList<>();
    if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_ADMIN) {
      roles.add(SiteRole.ROLE_SITE_OWNER);
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_MODERATOR) {
      roles.add(SiteRole.ROLE_SITE_OWNER);
      roles.add(SiteRole.ROLE_SITE_ADMIN);
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_TRUSTED) {
      roles.add(SiteRole.ROLE_SITE_OWNER);
      roles.add(SiteRole.ROLE_SITE_ADMIN);
      roles.add(SiteRole.ROLE_SITE_MODERATOR);
    } else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_MEMBER) {
      roles.add(SiteRole.ROLE_SITE_OWNER);
      roles.add(SiteRole.ROLE_SITE_ADMIN);
      roles.add(SiteRole.ROLE_SITE_MODERATOR);
      roles.add(SiteRole.ROLE_SITE_TRUSTED_USER);
    }
    return roles;
  }
}
