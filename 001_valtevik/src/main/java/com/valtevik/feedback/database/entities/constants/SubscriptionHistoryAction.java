/*
 * Events recorded in a subscription's history: activation, renewal and interruption.
 */
package com.valtevik.feedback.database.entities.constants;

public enum SubscriptionHistoryAction {
  ACTIVATE,
  RENEW,
  INTERRUPTED;
}
