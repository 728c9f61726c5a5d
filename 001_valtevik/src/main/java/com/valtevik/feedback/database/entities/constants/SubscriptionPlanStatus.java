/*
 * Marks whether a subscription is a trial or a paid one.
 */
package com.valtevik.feedback.database.entities.constants;

public enum SubscriptionPlanStatus {
  TRIAL,
  PAID;
}
