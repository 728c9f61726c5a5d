package com.valtevik.feedback.database.entities;

/**
 * The status of a subscription at the payment provider, stored by name.
 */
public enum AvangateSubscriptionStatus {
  PENDING,
  ACTIVE,
  CANCELLED,
  EXPIRED
}
