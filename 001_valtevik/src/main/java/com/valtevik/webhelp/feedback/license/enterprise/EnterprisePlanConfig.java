/*
 * Declares eight plan-detail beans, four standard and four AI, active only outside the cloud
 * profile. Spring Boot binds each bean to its own prefix under subscription.plan, read from the
 * enterprise plans properties file on the classpath. The bean names are the qualifiers the plan
 * registry injects. ignoreResourceNotFound lets startup continue without that file, leaving each
 * bean with whatever its constructor sets.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

/**
 * Enterprise plan configuration.
 */
@PropertySource(value = "classpath:feedback-enterprise-subscription-plans.properties", ignoreResourceNotFound = true)
@Configuration
@Profile("!cloud")
class EnterprisePlanConfig {
  
  /**
   * A property such as subscription.plan.starter.sites binds to the matching setter of this bean.
   */
  @Bean("starter")
  @ConfigurationProperties(prefix = "subscription.plan.starter")
  EnterprisePlanDetails starterPlanDetails() {
    return new EnterprisePlanDetails();
  }

  @Bean("team")
  @ConfigurationProperties(prefix = "subscription.plan.team")
  EnterprisePlanDetails teamPlanDetails() {
    return new EnterprisePlanDetails();
  }
  
  @Bean("business")
  @ConfigurationProperties(prefix = "subscription.plan.business")
  EnterprisePlanDetails businessPlanDetails() {
    return new EnterprisePlanDetails();
  }
  // AI plans
  @Bean("starterAi")
  @ConfigurationProperties(prefix = "subscription.plan.starter-ai")
  EnterprisePlanDetails starterAiPlanDetails() {
    return new EnterprisePlanDetails();
  }
  
  @Bean("teamAi")
  @ConfigurationProperties(prefix = "subscription.plan.team-ai")
  EnterprisePlanDetails teamAiPlanDetails() {
    return new EnterprisePlanDetails();
  }
  
  @Bean("businessAi")
  @ConfigurationProperties(prefix = "subscription.plan.business-ai")
  EnterprisePlanDetails businessAiPlanDetails() {
    return new EnterprisePlanDetails();
  }  
  
  /**
   * The sites value bound here is replaced at lookup time by the license's site count.
   */
  @Bean("corporate")
  @ConfigurationProperties(prefix = "subscription.plan.corporate")
  EnterprisePlanDetails corporatePlanDetails() {
    return new EnterprisePlanDetails();
  }
  
  @Bean("corporateAi")
  @ConfigurationProperties(prefix = "subscription.plan.corporate-ai")
  EnterprisePlanDetails corporateAiPlanDetails() {
    return new EnterprisePlanDetails();
  }
}
