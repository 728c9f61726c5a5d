/*
 * Application-wide user role names kept as string constants, including roles for anonymous and
 * deleted accounts; the class is final and cannot be instantiated.
 */
package com.valtevik.feedback.database.entities.constants;

public final class ApplicationUserRole {

  public static final String ROLE_USER = "ROLE_USER";
  public static final String ROLE_APPLICATION_ADMIN = "ROLE_APPLICATION_ADMIN";
  public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";
  public static final String ROLE_ACCOUNT_DELETED = "ROLE_ACCOUNT_DELETED";
  public static final String ROLE_DELETED_DEFAULT = "ROLE_DELETED_DEFAULT";

  private ApplicationUserRole() {

  }
}
