/*
 * Reports a violated subscription constraint as HTTP 409 with the
 * SUBSCRIPTION_CONSTRAINT_VIOLATION code; unlike the subscription-specific errors, it carries no
 * subscription ID.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class SubscriptionConstraintViolationException extends ApiErrorException {

  public SubscriptionConstraintViolationException() {
    super(HttpStatus.CONFLICT, ApiErrorCode.SUBSCRIPTION_CONSTRAINT_VIOLATION,
        ApiErrorMessage.SUBSCRIPTION_CONSTRAINT_VIOLATION);
  }
}
