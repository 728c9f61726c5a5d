/*
 * Defines the roles a user can hold in an organization and answers whether a role reaches a given
 * level. The predicates nest: owner passes isAdmin, admin passes isModerator, moderator passes
 * isTrusted, and trusted or billing manager passes isMember, while banned passes only isBanned.
 * getHighestRole turns stored role names into one role by a fixed precedence that is separate from
 * that nesting.
 */
package com.valtevik.feedback.database.entities.constants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All possible roles of a user inside an organization.
 */
public enum OrganizationRoles {

  ROLE_ORGANIZATION_OWNER,
  ROLE_ORGANIZATION_MODERATOR,
  ROLE_ORGANIZATION_ADMIN,
  ROLE_ORGANIZATION_BILLING_MANAGER,
  ROLE_ORGANIZATION_TRUSTED,
  ROLE_ORGANIZATION_BANNED,
  ROLE_ORGANIZATION_MEMBER;
  
  /**
   * A null role fails every predicate here, since each one ends in == comparisons and none of them
   * dereferences the role.
   */
  public static boolean isModerator(OrganizationRoles role) {
    return isAdmin(role) || role == OrganizationRoles.ROLE_ORGANIZATION_MODERATOR;
  }

  public static boolean isAdmin(OrganizationRoles role) {
    return isOwner(role) || role == OrganizationRoles.ROLE_ORGANIZATION_ADMIN;
  }

  public static boolean isOwner(OrganizationRoles role) {
    return role == OrganizationRoles.ROLE_ORGANIZATION_OWNER;
  }

  public static boolean isTrusted(OrganizationRoles role) {
    return isModerator(role) || role == OrganizationRoles.ROLE_ORGANIZATION_TRUSTED;
  }

  /**
   * Banned gives false here, so a banned user is never treated as a member; billing manager counts
   * as a member but fails isTrusted and every level above it.
   */
  public static boolean isMember(OrganizationRoles role) {
    return isTrusted(role) || isBillingManager(role) || role == OrganizationRoles.ROLE_ORGANIZATION_MEMBER;
  }
  
  public static boolean isBillingManager(OrganizationRoles role) {
    return role == OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER;
  }
  
  public static boolean isBanned(OrganizationRoles role) {
    return role == OrganizationRoles.ROLE_ORGANIZATION_BANNED;
  }
  
  /**
   * Names are matched against each constant's toString, which for this enum is its name. Null,
   * empty or all-unknown input falls back to member. Banned is checked first and billing manager
   * before owner, so {"ROLE_ORGANIZATION_OWNER", "ROLE_ORGANIZATION_BILLING_MANAGER"} yields
   * billing manager.
   */
  public static OrganizationRoles getHighestRole(String[] roles) {
    if (roles == null || roles.length == 0) {
      return ROLE_ORGANIZATION_MEMBER;
    }
    
    // The set makes the result independent of input order and duplicates.
    Set<String> rolesSet = Arrays.stream(roles).collect(Collectors.toSet());
    // Roles in order of precedence; the first one found in the given roles wins.
    Map<String, OrganizationRoles> orddededRoles = new LinkedHashMap<>();
    orddededRoles.put(ROLE_ORGANIZATION_BANNED.toString(), ROLE_ORGANIZATION_BANNED);
    orddededRoles.put(ROLE_ORGANIZATION_BILLING_MANAGER.toString(), ROLE_ORGANIZATION_BILLING_MANAGER);
    orddededRoles.put(ROLE_ORGANIZATION_OWNER.toString(), ROLE_ORGANIZATION_OWNER);
    orddededRoles.put(ROLE_ORGANIZATION_ADMIN.toString(), ROLE_ORGANIZATION_ADMIN);
    orddededRoles.put(ROLE_ORGANIZATION_MODERATOR.toString(), ROLE_ORGANIZATION_MODERATOR);
    orddededRoles.put(ROLE_ORGANIZATION_TRUSTED.toString(), ROLE_ORGANIZATION_TRUSTED);
    orddededRoles.put(ROLE_ORGANIZATION_MEMBER.toString(), ROLE_ORGANIZATION_MEMBER);
    
    for (Map.Entry<String, OrganizationRoles> entry: orddededRoles.entrySet()) {
      if (rolesSet.contains(entry.getKey())) {
        return entry.getValue();
      }
    }
    
    return ROLE_ORGANIZATION_MEMBER;
  }
}
