/*
 * Maps a license category string to one of eight shared plan beans by exact, case-sensitive
 * comparison; an unknown or null category logs an error and yields null. getAllPlans returns all
 * eight in a fixed order, standard plans before AI plans. Because the same instances are handed
 * out, a change a caller makes to a plan, such as the Corporate sites count, is seen by every
 * later lookup.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Registry with plan details.
 */
@Component
@Profile("!cloud")
public class EnterprisePlanRegistry {
  
  /**
   * These strings must match the license category exactly; the license service compares the
   * Corporate categories against the same literals.
   */
  public static final String CORPORATE_PLAN = "Corporate";
  public static final String CORPORATE_AI_PLAN = "Corporate AI";
  private static final String BUSINESS_PLAN = "Business";
  private static final String TEAM_PLAN = "Team";
  private static final String STARTER_PLAN =  "Starter";
  private static final String BUSINESS_AI_PLAN = "Business AI";
  private static final String TEAM_AI_PLAN =  "Team AI";
  private static final String STARTER_AI_PLAN = "Starter AI";
  
  /**
   * Logging
   */
  private static final Logger logger = LoggerFactory.getLogger(EnterprisePlanRegistry.class);

  /**
   * Each qualifier matches a bean name declared in the plan configuration.
   */
  @Autowired
  @Qualifier("starter")
  private EnterprisePlanDetails starterPlan;
  @Autowired
  @Qualifier("team")
  private EnterprisePlanDetails teamPlan;
  @Autowired 
  @Qualifier("business")
  private EnterprisePlanDetails businessPlan;
  // AI plans
  @Autowired
  @Qualifier("starterAi")
  private EnterprisePlanDetails starterAiPlan;
  @Autowired
  @Qualifier("teamAi")
  private EnterprisePlanDetails teamAiPlan;
  @Autowired 
  @Qualifier("businessAi")
  private EnterprisePlanDetails businessAiPlan;
  @Autowired 
  @Qualifier("corporate")
  private EnterprisePlanDetails corporatePlan;
  @Autowired 
  @Qualifier("corporateAi")
  private EnterprisePlanDetails corporateAiPlan;

  /**
   * Find the plan details.
   * @param planId the plan name
   * @return the plan details, or null if the plan is unknown
   */
  public EnterprisePlanDetails findPlanDetails(String planId) {
    // The order of the tests does not matter because each is an exact match; a null planId fails
    // every equals and reaches the else branch.
    EnterprisePlanDetails result = null;
    if(STARTER_AI_PLAN.equals(planId)) {
      result = starterAiPlan;
    } else if(TEAM_AI_PLAN.equals(planId)) {
      result = teamAiPlan;
    } else if(BUSINESS_AI_PLAN.equals(planId)) {
      result = businessAiPlan;
    } else if(STARTER_PLAN.equals(planId)) {
      result = starterPlan;
    } else if(TEAM_PLAN.equals(planId)) {
      result = teamPlan;
    } else if(BUSINESS_PLAN.equals(planId)) {
      result = businessPlan;
    } else if(CORPORATE_PLAN.equals(planId)) {
      result = corporatePlan;
    } else if(CORPORATE_AI_PLAN.equals(planId)) {
      result = corporateAiPlan;
    } else {
      logger.error("Plan not found");
    }
    return result;
  }


  /**
   * @return All plans, including the AI plans.
   */
  public Collection<EnterprisePlanDetails> getAllPlans() {
    // A new list is built on each call, but its elements are the registry's own plan instances.
    List<EnterprisePlanDetails> result = new ArrayList<EnterprisePlanDetails>(); 
    result.add(starterPlan);
    result.add(teamPlan);
    result.add(businessPlan);
    result.add(corporatePlan);
    
    result.add(starterAiPlan);
    result.add(teamAiPlan);
    result.add(businessAiPlan);
    result.add(corporateAiPlan);

    return result;
  }
}
