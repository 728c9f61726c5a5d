package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.User;

import java.util.Optional;

/**
 * Utility class used to check user roles based on other properties. 
 */
public class UserRoles {

  /**
   * Method used to check if a role is an application admin role
   * 
   * @param applicationRole
   *          The role to be checked
   * @return true if the role is an application admin one, false otherwise.
   */
  public static boolean isApplicationAdminRole(String applicationRole) {
    // Putting the constant first makes a null role return false instead of throwing.
    return "ROLE_APPLICATION_ADMIN".equals(applicationRole);
  }

  /**
   * Method used to check if a role is a deleted role
   * 
   * @param applicationRole
   *          The role to be checked
   * @return true if the role is a deleted role, false otherwise.
   */
  public static boolean isDeletedRole(String applicationRole) {
    // Two names count as deleted: ROLE_ACCOUNT_DELETED, set by account deletion, and
    // ROLE_DELETED_DEFAULT.
    return "ROLE_ACCOUNT_DELETED".equals(applicationRole) || "ROLE_DELETED_DEFAULT".equals(applicationRole);
  }

  /**
   * Check if the user has an app admin role
   * 
   * @param user The user to check.
   * 
   * @return <code>true</code> if the user has an app admin role
   */
  public static boolean hasApplicationAdminRole(User user) {
    // A user without details counts as not admin. The user itself must not be null.
    return Optional.ofNullable(user.getUserDetails())
        .filter(userDetails -> isApplicationAdminRole(userDetails.getApplicationRole()))
        .isPresent();
  }

  /**
   * Check if the user has an deleted role
   * 
   * @param user The user to check.
   * 
   * @return <code>true</code> if the user has an deleted role
   */
  public static boolean hasDeletedRole(User user) {
    return Optional.ofNullable(user.getUserDetails())
        .filter(userDetails -> isDeletedRole(userDetails.getApplicationRole()))
        .isPresent();
  }
}
