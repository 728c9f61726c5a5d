/*
 * Holds one subscription plan's settings as bound from properties. It reports its distribution as
 * cloud for the license PlanDetails contract.
 */
package com.valtevik.webhelp.feedback.subscription.plans;

import com.valtevik.webhelp.feedback.configuration.DistributionType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SubscriptionPlanDetails implements com.valtevik.webhelp.feedback.license.PlanDetails{

  private String id;
  
  private String planName;

  private boolean discontinued;

  private List<String> upgradeOptions;

  /**
   * Page views, sites, moderators and price stay as raw text from the properties file, and nothing
   * here parses or checks them as numbers.
   */
  private String pageViews;
  
  private String sites;
  
  private String moderators;
  
  private String price;
  
  private String planUrl;
  
  private List<String> components;
  
  private Promotion promotion;

  /**
   * Cloud plans
   */
  @Override
  public DistributionType getDistribution() {
    // Fixed for every instance, whatever values were bound.
    return DistributionType.CLOUD;
  }
  
}
