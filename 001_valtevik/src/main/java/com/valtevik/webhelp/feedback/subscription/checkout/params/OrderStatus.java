/*
 * Lists eleven fixed order states as plain constants, with no fields, methods or transitions
 * attached.
 */
package com.valtevik.webhelp.feedback.subscription.checkout.params;

public enum OrderStatus {
  PENDING,
  PAYMENT_AUTHORIZED,
  SUSPECT,
  INVALID,
  COMPLETE,
  REFUND,
  REVERSED,
  PURCHASE_PENDING,
  PAYMENT_RECEIVED,
  CANCELED,
  PENDING_APPROVAL
}
