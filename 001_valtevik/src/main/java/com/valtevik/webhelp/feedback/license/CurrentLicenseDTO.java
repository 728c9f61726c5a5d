package com.valtevik.webhelp.feedback.license;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Used to send the currently active license to the frontend.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CurrentLicenseDTO {

  /**
   * Null fields are left out of the JSON because of NON_NULL. The boolean flags are primitives, so
   * they are always sent, and are false unless set.
   */
  private String id;
  /**
   * The human readable plan name, ready to be displayed.
   */
  private String planName;
  /**
   * The expiration date in milliseconds.
   */
  private Long expirationDate;
  /**
   * true if this plan is from a free trial
   */
  private boolean isTrial;
  /**
   * The human readable price, ready to be displayed.
   */
  private String price;
  /**
   * The human readable moderators limit, ready to be displayed. Can be Unlimited 
   */
  private String moderators;
  /**
   * The human readable page views limit, ready to be displayed. Can be Unlimited 
   */
  private String pageViews;
  /**
   * The human readable sites limit, ready to be displayed. Can be Unlimited 
   */
  private String sites;
  /**
   * Name of the owner of the person registered as licensed
   */
  private String owner;
  /**
   * Name of the company registered
   */
  private String company;
  /**
   * The SGN of the license
   */
  private String sgn;
  /**
   * true if this plan is no longer available for purchase
   */
  private boolean discontinuedPlan;
  /**
   * The list of plan names that can be upgraded to.
   */
  private List<String> upgradeOptions;
  
  public String getId() {
    return id;
  }
  public String getPlanName() {
    return planName;
  }
  public Long getExpirationDate() {
    return expirationDate;
  }
  /**
   * Jackson derives the JSON property name "trial" from this getter, not "isTrial".
   */
  public boolean isTrial() {
    return isTrial;
  }
  public String getPrice() {
    return price;
  }
  public String getModerators() {
    return moderators;
  }
  public String getPageViews() {
    return pageViews;
  }
  public String getSites() {
    return sites;
  }
  public String getOwner() {
    return owner;
  }
  public String getCompany() {
    return company;
  }
  public String getSgn() {
    return sgn;
  }
  public boolean isDiscontinuedPlan() {
    return discontinuedPlan;
  }
  /**
   * Returns the stored list itself, so changes made by a caller affect this DTO.
   */
  public List<String> getUpgradeOptions() {
    return upgradeOptions;
  }
  public void setId(String id) {
    this.id = id;
  }
  public void setPlanName(String planName) {
    this.planName = planName;
  }
  /**
   * Milliseconds since the epoch when filled from a Date. A null value leaves the field out of the
   * JSON.
   */
  public void setExpirationDate(Long expirationDate) {
    this.expirationDate = expirationDate;
  }
  public void setTrial(boolean isTrial) {
    this.isTrial = isTrial;
  }
  public void setPrice(String price) {
    this.price = price;
  }
  public void setModerators(String moderators) {
    this.moderators = moderators;
  }
  public void setPageViews(String pageViews) {
    this.pageViews = pageViews;
  }
  public void setSites(String sites) {
    this.sites = sites;
  }
  public void setOwner(String owner) {
    this.owner = owner;
  }
  public void setCompany(String company) {
    this.company = company;
  }
  public void setSgn(String sgn) {
    this.sgn = sgn;
  }
  public void setDiscontinuedPlan(boolean discontinuedPlan) {
    this.discontinuedPlan = discontinuedPlan;
  }
  public void setUpgradeOptions(List<String> upgradeOptions) {
    this.upgradeOptions = upgradeOptions;
  }
  /**
   * Arguments follow field order. Many adjacent ones are Strings, so a swapped pair still
   * compiles.
   */
  public CurrentLicenseDTO(String id, String planName, Long expirationDate, boolean isTrial,
      String price, String moderators, String pageViews, String sites, String owner, String company,
      String sgn, boolean discontinuedPlan, List<String> upgradeOptions) {
    super();
    this.id = id;
    this.planName = planName;
    this.expirationDate = expirationDate;
    this.isTrial = isTrial;
    this.price = price;
    this.moderators = moderators;
    this.pageViews = pageViews;
    this.sites = sites;
    this.owner = owner;
    this.company = company;
    this.sgn = sgn;
    this.discontinuedPlan = discontinuedPlan;
    this.upgradeOptions = upgradeOptions;
  }
  /**
   * Used by Jackson for deserialization and by EnterpriseLicenseDTOConverter, which fills the
   * fields through setters.
   */
  public CurrentLicenseDTO() {
    super();
  }
}
