/*
 * Reports an invalid subscription as HTTP 409 with the INVALID_SUBSCRIPTION code, recording the
 * offending subscription ID through SubscriptionApiErrorException.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class InvalidSubscriptionException extends SubscriptionApiErrorException {
  public InvalidSubscriptionException(Integer subscriptionId) {
    super(HttpStatus.CONFLICT, ApiErrorCode.INVALID_SUBSCRIPTION, ApiErrorMessage.INVALID_SUBSCRIPTION, subscriptionId);
  }
}
