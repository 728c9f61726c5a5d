/*
 * Signals, as HTTP 409, that a subscription cannot be updated, and keeps its ID for the handler's
 * log line.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class SubscriptionCannotBeUpdatedException extends SubscriptionApiErrorException {
  public SubscriptionCannotBeUpdatedException(Integer subscriptionId) {
    super(
        HttpStatus.CONFLICT,
        ApiErrorCode.SUBSCRIPTION_CANNOT_BE_UPDATED,
        ApiErrorMessage.SUBSCRIPTION_CANNOT_BE_UPDATED,
        subscriptionId);
  }
}
