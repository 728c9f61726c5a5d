/*
 * Organization roles, with static checks that form a ladder: owner counts as admin, admin as
 * moderator, moderator as trusted, and trusted as member. Billing manager counts as member only,
 * and banned satisfies no check except isBanned. Every check uses only == comparisons, so a null
 * role gives false instead of throwing.
 */
package com.valtevik.feedback.database.entities.constants;

public enum OrganizationRoles {
  ROLE_ORGANIZATION_OWNER,
  ROLE_ORGANIZATION_MODERATOR,
  ROLE_ORGANIZATION_ADMIN,
  ROLE_ORGANIZATION_BILLING_MANAGER,
  ROLE_ORGANIZATION_TRUSTED,
  ROLE_ORGANIZATION_BANNED,
  ROLE_ORGANIZATION_MEMBER;

  /**
   * True for owner, admin or moderator; for example, isModerator(ROLE_ORGANIZATION_OWNER) reaches
   * isOwner through isAdmin and returns true.
   */
  public static boolean isModerator(final OrganizationRoles roles) {
    boolean result = false;
    if (isAdmin(roles) || roles == ROLE_ORGANIZATION_MODERATOR) {
      result = true;
    }
    return result;
  }

  public static boolean isAdmin(final OrganizationRoles roles) {
    boolean result = false;
    if (isOwner(roles) || roles == ROLE_ORGANIZATION_ADMIN) {
      result = true;
    }
    return result;
  }

  public static boolean isOwner(final OrganizationRoles roles) {
    boolean result = false;
    if (roles == ROLE_ORGANIZATION_OWNER) {
      result = true;
    }
    return result;
  }

  /**
   * Adds trusted to the moderator set; billing manager and member stay false.
   */
  public static boolean isTrusted(final OrganizationRoles roles) {
    boolean result = false;
    if (isModerator(roles) || roles == ROLE_ORGANIZATION_TRUSTED) {
      result = true;
    }
    return result;
  }

  /**
   * The widest check: true for every role except banned. For example,
   * isMember(ROLE_ORGANIZATION_BILLING_MANAGER) fails isTrusted and then succeeds through
   * isBillingManager.
   */
  public static boolean isMember(final OrganizationRoles roles) {
    boolean result = false;
    if (isTrusted(roles) || isBillingManager(roles) || roles == ROLE_ORGANIZATION_MEMBER) {
      result = true;
    }
    return result;
  }

  public static boolean isBillingManager(final OrganizationRoles roles) {
    boolean result = false;
    if (roles == ROLE_ORGANIZATION_BILLING_MANAGER) {
      result = true;
    }
    return result;
  }

  public static boolean isBanned(final OrganizationRoles roles) {
    boolean result = false;
    if (roles == ROLE_ORGANIZATION_BANNED) {
      result = true;
    }
    return result;
  }
}
