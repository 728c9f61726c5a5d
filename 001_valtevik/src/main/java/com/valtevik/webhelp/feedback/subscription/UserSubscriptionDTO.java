package com.valtevik.webhelp.feedback.subscription;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * DTO for a subscription
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserSubscriptionDTO {
  /**
   * Subscription Id
   */
  private Integer subscriptionId;

  /**
   * Id of the subscription plan
   */
  private String planId;

  /**
   * Subscription start date
   */
  private Long startDate;

  /**
   * Subscription status
   */
  private String status;

  /**
   * Id of subscription user
   */
  private Integer userId;

  /**
   * Subscription user email
   */
  private String userEmail;

  /**
   * Subscription user name
   */
  private String userName;

  /**
   * Number of sites linked with the subscription user
   */
  private String noOfSites;

  /**
   * Number of page views the subscription user had last month
   */
  private Long lastMonthPageViews;

  /**
   * Subscription end date
   */
  private Long endDate;

  /**
   * Number of requested page views
   */
  private Long pageViews;

  /**
   * Max no of owners, admins and moderators
   */
  private Integer maxNoOfSiteStaffMembers;

  /**
   * Customer's previous subscription's site name
   */
  private String siteName;

  /**
   * 
   * @param subscriptionId Subscription Id
   * @param planId Id of the subscription plan
   * @param startDate Subscription start date
   * @param status Subscription status
   * @param userId Id of subscription user
   * @param userEmail Subscription user email
   * @param userName Subscription user name
   * @param noOfSites Number of sites linked with the subscription user
   * @param lastMonthPageViews Number of page views the subscription user had last month
   * @param endDate Subscription end date
   * @param pageViews Number of requested page views
   * @param maxNoOfSiteStaffMembers Max no of owners, admins and moderators
   * @param siteName Customer's previous subscription's site name
   */
  public UserSubscriptionDTO(
      Integer subscriptionId, 
      String planId, 
      Long startDate, 
      String status,
      Integer userId,
      String userEmail,
      String userName,
      String noOfSites,
      Long lastMonthPageViews,
      Long endDate,
      Long pageViews,
      Integer maxNoOfSiteStaffMembers,
      String siteName
      ) {
    // Stores each argument as given, with no checks, and any of them may be null. Because of
    // NON_NULL, null fields are left out of the JSON rather than written as null.
    this.subscriptionId = subscriptionId;
    this.planId = planId;
    // Dates are boxed Long values, so an unset date stays null and is omitted from the JSON.
    this.startDate = startDate;
    this.status = status;
    this.userId = userId;
    this.userEmail = userEmail;
    this.userName = userName;
    // The site count is kept as a String, so it is serialized as a JSON string, not a number.
    // Callers must parse it before doing arithmetic.
    this.noOfSites = noOfSites;
    this.lastMonthPageViews = lastMonthPageViews;
    this.endDate = endDate;
    // pageViews is the requested amount, while lastMonthPageViews is what was actually recorded.
    // The two are separate values and are never compared here.
    this.pageViews = pageViews;
    this.maxNoOfSiteStaffMembers = maxNoOfSiteStaffMembers;
    this.siteName = siteName;
  }

  /**
   * Every field starts null. Serializing an object built this way and never filled in gives {}.
   */
  public UserSubscriptionDTO() {
    super();
  }

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  public String getPlanId() {
    return planId;
  }

  public Long getStartDate() {
    return startDate;
  }

  public String getStatus() {
    return status;
  }

  public Integer getUserId() {
    return userId;
  }

  public String getUserEmail() {
    return userEmail;
  }

  public String getUserName() {
    return userName;
  }

  public String getNoOfSites() {
    return noOfSites;
  }

  public Long getLastMonthPageViews() {
    return lastMonthPageViews;
  }

  public Long getEndDate() {
    return endDate;
  }

  public Long getPageViews() {
    return pageViews;
  }

  public Integer getMaxNoOfSiteStaffMembers() {
    return maxNoOfSiteStaffMembers;
  }

  public String getSiteName() {
    return siteName;
  }

  /**
   * Setting any field to null removes it from the serialized JSON.
   */
  public void setSubscriptionId(Integer subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public void setPlanId(String planId) {
    this.planId = planId;
  }

  public void setStartDate(Long startDate) {
    this.startDate = startDate;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public void setUserEmail(String userEmail) {
    this.userEmail = userEmail;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setNoOfSites(String noOfSites) {
    this.noOfSites = noOfSites;
  }

  public void setLastMonthPageViews(Long lastMonthPageViews) {
    this.lastMonthPageViews = lastMonthPageViews;
  }

  public void setEndDate(Long endDate) {
    this.endDate = endDate;
  }

  public void setPageViews(Long pageViews) {
    this.pageViews = pageViews;
  }

  public void setMaxNoOfSiteStaffMembers(Integer maxNoOfSiteStaffMembers) {
    this.maxNoOfSiteStaffMembers = maxNoOfSiteStaffMembers;
  }

  public void setSiteName(String siteName) {
    this.siteName = siteName;
  }

  @Override
  public String toString() {
    // The output includes the user's email and name, so logging this object writes them to the
    // log. Null fields print as "null", for example "UserSubscriptionDTO(subscriptionId=7,
    // planId=null, ...)".
    return "UserSubscriptionDTO(" + "subscriptionId=" + this.getSubscriptionId() + ", planId=" + this.getPlanId()
        + ", startDate=" + this.getStartDate() + ", status=" + this.getStatus() + ", userId=" + this.getUserId()
        + ", userEmail=" + this.getUserEmail() + ", userName=" + this.getUserName() + ", noOfSites=" + this.getNoOfSites()
        + ", lastMonthPageViews=" + this.getLastMonthPageViews() + ", endDate=" + this.getEndDate()
        + ", pageViews=" + this.getPageViews() + ", maxNoOfSiteStaffMembers="
        + this.getMaxNoOfSiteStaffMembers() + ", siteName=" + this.getSiteName() + ")";
  }
  
}
