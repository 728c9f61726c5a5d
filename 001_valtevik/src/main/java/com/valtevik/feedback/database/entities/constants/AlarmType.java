/*
 * String keys for two page-view alarm kinds, one platform-wide and one per organization; the
 * private constructor blocks instantiation.
 */
package com.valtevik.feedback.database.entities.constants;

public final class AlarmType {
  
  public static final String PLATFORM_PAGE_VIEWS = "PLATFORM_PAGE_VIEWS";
  public static final String ORGANIZATION_PAGE_VIEWS = "ORGANIZATION_PAGE_VIEWS";

  private AlarmType() {
    
  }
}
