/*
 * Carries one organization's page views for three months. The values come from a list passed to
 * the constructor and are exposed through getters and setters. A null entry becomes 0, and the
 * primitive long fields can never be null afterwards.
 */
package com.valtevik.webhelp.feedback.analytics;

import java.util.List;

public class PlatformPageViewDTO {
  
  private String organizationName;
  private String organizationId;
  private long firstMonthPageViews;
  private long secondMonthPageViews;
  private long thirdMonthPageViews;
  
  /**
   * The list is mapped in reverse: index 0 fills the third month and index 2 the first month. For
   * example, [30, null, 10] gives first=10, second=0 and third=30. The list must be non-null and
   * hold at least three elements, or a call to get throws.
   */
  public PlatformPageViewDTO(String organizationName,
                             String organizationId,
                             List<Long> pageViews) {
    super();
    this.organizationName = organizationName;
    this.organizationId = organizationId;
    
    // Each entry is null-checked before unboxing, because calling longValue on a null entry would
    // throw.
    if (pageViews.get(0) == null) {
      this.thirdMonthPageViews = 0L;
    } else {
      this.thirdMonthPageViews = pageViews.get(0).longValue();
    }
    
    if (pageViews.get(1) == null) {
      this.secondMonthPageViews = 0L;
    } else {
      this.secondMonthPageViews = pageViews.get(1).longValue();
    }
    
    if (pageViews.get(2) == null) {
      this.firstMonthPageViews = 0L;
    } else {
      this.firstMonthPageViews = pageViews.get(2).longValue();
    }
  }
  
  public String getOrganizationName() {
    return organizationName;
  }
 
  public String getOrganizationId() {
    return organizationId;
  }
 
  public long getFirstMonthPageViews() {
    return firstMonthPageViews;
  }
 
  public long getSecondMonthPageViews() {
    return secondMonthPageViews;
  }
 
  public long getThirdMonthPageViews() {
    return thirdMonthPageViews;
  }

  public void setOrganizationName(String organizationName) {
    this.organizationName = organizationName;
  }
  
  public void setOrganizationId(String organizationId) {
    this.organizationId = organizationId;
  }
  
  public void setFirstMonthPageViews(long firstMonthPageViews) {
    this.firstMonthPageViews = firstMonthPageViews;
  }
  
  public void setSecondMonthPageViews(long secondMonthPageViews) {
    this.secondMonthPageViews = secondMonthPageViews;
  }
  
  public void setThirdMonthPageViews(long thirdMonthPageViews) {
    this.thirdMonthPageViews = thirdMonthPageViews;
  }
}
