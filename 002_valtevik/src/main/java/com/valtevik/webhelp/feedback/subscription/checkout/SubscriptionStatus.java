package com.valtevik.webhelp.feedback.subscription.checkout;

/**
 * The status of a subscription, as the STATUS parameter of a license change notification names it.
 */
public enum SubscriptionStatus {
  ACTIVE,
  PASTDUE,
  EXPIRED,
  CANCELED,
  PENDING,
  DISABLED
}
