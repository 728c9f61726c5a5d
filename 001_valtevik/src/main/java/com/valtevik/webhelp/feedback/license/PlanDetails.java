package com.valtevik.webhelp.feedback.license;

import com.valtevik.webhelp.feedback.configuration.DistributionType;

/**
 * Information about a license plan.
 */
public interface PlanDetails {

  /**
   * @return Type of distribution of the plan.
   */
  DistributionType getDistribution();
  
  /**
   * @return the plan identifier.
   */
  String getId();

  /**
   * @return the human readable plan name.
   */
  String getPlanName();
  
  /**
   * @return the hosted site limit.
   */
  String getSites();
  
  /**
   * @return the moderator limit.
   */
  String getModerators();
}
