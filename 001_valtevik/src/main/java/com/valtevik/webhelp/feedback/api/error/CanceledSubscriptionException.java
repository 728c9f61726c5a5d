/*
 * Signals a conflict (HTTP 409) on a canceled subscription and carries its ID so the global
 * handler can log it.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class CanceledSubscriptionException extends SubscriptionApiErrorException {
  public CanceledSubscriptionException(Integer subscriptionId) {
    super(
        HttpStatus.CONFLICT,
        ApiErrorCode.CANCELED_SUBSCRIPTION,
        ApiErrorMessage.CANCELED_SUBSCRIPTION,
        subscriptionId);
  }
}
