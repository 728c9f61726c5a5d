/*
 * Seven plan identifiers, including AI variants of the starter, team and business plans.
 */
package com.valtevik.feedback.database.entities.constants;

public enum SubscriptionPlan {
  STARTER_12,
  TEAM_12,
  BUSINESS_12,
  STARTER_AI_12,
  TEAM_AI_12,
  BUSINESS_AI_12,
  CORPORATE_12;
}
