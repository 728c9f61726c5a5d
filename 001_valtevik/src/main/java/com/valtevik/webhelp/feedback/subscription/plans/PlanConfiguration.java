/*
 * Defines seven named SubscriptionPlanDetails beans for the cloud profile. Each bean is created
 * empty, then filled by Spring Boot property binding from its own subscription.plan.* prefix.
 * Values come from feedback-cloud-subscription-plans.properties in the config folder under
 * feedback.home. That file may be absent, and then the beans keep their default field values.
 * PlanRegistry injects these beans by name.
 */
package com.valtevik.webhelp.feedback.subscription.plans;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

@Configuration
@Profile("cloud")
@PropertySource(value = "file:${feedback.home}/config/feedback-cloud-subscription-plans.properties", ignoreResourceNotFound = true)
class PlanConfiguration {
  
  @Bean("starterAi")
  @ConfigurationProperties(prefix = "subscription.plan.starter-ai")
  SubscriptionPlanDetails starterAiPlan() {
    return new SubscriptionPlanDetails();
  }
  
  @Bean("teamAi")
  @ConfigurationProperties(prefix = "subscription.plan.team-ai")
  SubscriptionPlanDetails teamAiPlan() {
    return new SubscriptionPlanDetails();
  }
  
  @Bean("businessAi")
  @ConfigurationProperties(prefix = "subscription.plan.business-ai")
  SubscriptionPlanDetails businessAiPlan() {
    return new SubscriptionPlanDetails();
  }
  
  
  @Bean("starter")
  @ConfigurationProperties(prefix = "subscription.plan.starter")
  SubscriptionPlanDetails starterPlan() {
    return new SubscriptionPlanDetails();
  }

  @Bean("team")
  @ConfigurationProperties(prefix = "subscription.plan.team")
  SubscriptionPlanDetails teamPlan() {
    return new SubscriptionPlanDetails();
  }

  @Bean("business")
  @ConfigurationProperties(prefix = "subscription.plan.business")
  SubscriptionPlanDetails businessPlan() {
    return new SubscriptionPlanDetails();
  }
  
  @Bean("corporate")
  @ConfigurationProperties(prefix = "subscription.plan.corporate")
  SubscriptionPlanDetails corporatePlan() {
    return new SubscriptionPlanDetails();
  }
  
}
