/*
 * Maps each SubscriptionPlan value to the plan bean configured for it, and lists all configured
 * plans. The seven plan beans are field-injected by bean name. The registry therefore exists only
 * under the cloud profile, together with PlanConfiguration. Callers either look up one plan by
 * enum value or take the whole list.
 */
package com.valtevik.webhelp.feedback.subscription.plans;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("cloud")
@Component
public class PlanRegistry{
  private static final Logger logger = LoggerFactory.getLogger(PlanRegistry.class);
  
  @Autowired
  @Qualifier("starterAi")
  private SubscriptionPlanDetails starterAi;

  @Autowired
  @Qualifier("teamAi")
  private SubscriptionPlanDetails teamAi;

  @Autowired
  @Qualifier("businessAi")
  private SubscriptionPlanDetails businessAi;
  
  
  @Autowired
  @Qualifier("starter")
  private SubscriptionPlanDetails starter;

  @Autowired
  @Qualifier("team")
  private SubscriptionPlanDetails team;

  @Autowired
  @Qualifier("business")
  private SubscriptionPlanDetails business;
  
  @Autowired
  @Qualifier("corporate")
  private SubscriptionPlanDetails corporate;

  /**
   * Find a subscription plan definition by plan
   * 
   * @param plan the subscription plan
   * @return the SubscriptionPlanDetails object corresponding to the match or null if no match is in the code/properties
   */
  public SubscriptionPlanDetails findPlan(SubscriptionPlan plan) {
    // Each case returns the injected bean itself, not a copy, so changes a caller makes to the
    // result are seen by later lookups and by getAllPlans.
    SubscriptionPlanDetails findedPlan;
      
      // A null plan throws NullPointerException at this switch and never reaches the default
      // branch. An enum value with no case here is logged as an error and yields null.
      switch (plan) {
          case STARTER_12:
            findedPlan = starter;
              break;
          case TEAM_12:
            findedPlan =team;
              break;
          case BUSINESS_12:
            findedPlan = business;
              break;
          case CORPORATE_12:
            findedPlan = corporate;
            break;
          case STARTER_AI_12:
            findedPlan = starterAi;
              break;
          case TEAM_AI_12:
            findedPlan =teamAi;
              break;
          case BUSINESS_AI_12:
            findedPlan = businessAi;
              break;
          default:
              logger.error("Plan not found");
              return null;
      }
      return findedPlan;
  }
  
  public Collection<SubscriptionPlanDetails> getAllPlans() {
    // A new list is built on each call, in a fixed order: the three plain tiers, then the three AI
    // tiers, then corporate.
    List<SubscriptionPlanDetails> list = new ArrayList<SubscriptionPlanDetails>();
    list.add(starter);
    list.add(team);
    list.add(business);
    list.add(starterAi);
    list.add(teamAi);
    list.add(businessAi);
    list.add(corporate);
    
    return list;
  }
}
