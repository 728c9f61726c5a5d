/*
 * Holds an enterprise plan's id, name, site limit and moderator limit as plain mutable strings,
 * and always reports the enterprise distribution type. LicenseCheckerBase parses the moderator
 * string and treats a value it cannot parse as unlimited.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.license.PlanDetails;

/**
 * Information about an enterprise plan.
 */
public class EnterprisePlanDetails implements PlanDetails {

  /**
   * The plan identifier.
   */
  private String id;

  /**
   * The human readable plan name. 
   */
  private String planName;

  /**
   * The hosted site limit. 
   */
  private String sites;
  
  /**
   * The moderator limit. 
   */
  private String moderators;
  
  @Override
  public DistributionType getDistribution() {
    // The distribution type is not stored in a field, so every instance reports ENTERPRISE.
    return DistributionType.ENTERPRISE;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getPlanName() {
  
    return planName;
  }

  @Override
  public String getSites() {
  
    return sites;
  }

  @Override
  public String getModerators() {
  
    return moderators;
  }

  public void setId(String id) {
  
    this.id = id;
  }

  public void setPlanName(String planName) {
  
    this.planName = planName;
  }

  public void setSites(String sites) {
  
    this.sites = sites;
  }

  public void setModerators(String moderators) {
  
    this.moderators = moderators;
  }

  /**
   * The limits are kept as text, so a display value such as Unlimited can be passed through
   * unchanged.
   */
  public EnterprisePlanDetails(String id, String planName, String sites, String moderators) {
  
    super();
    this.id = id;
    this.planName = planName;
    this.sites = sites;
    this.moderators = moderators;
  }

  /**
   * The no-argument constructor leaves every field null until the setters are called.
   */
  public EnterprisePlanDetails() {
  
    super();
  }
  
}
