/*
 * Status strings for platform accounts; SUSPENDED carries @Deprecated, so uses of it produce
 * compiler warnings.
 */
package com.valtevik.feedback.database.entities.constants;

public final class PlatformAccountStatus {
  
  public static final String CREATED = "created";
  
  public static final String VALIDATED = "validated";

  @Deprecated
  public static final String SUSPENDED = "suspended";
  
  private PlatformAccountStatus() {
    
  }

}
