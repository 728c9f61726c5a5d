/*
 * Reports an invalid subscription plan as HTTP 400 with the matching INVALID_SUBSCRIPTION_PLAN
 * code and message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class InvalidSubscriptionPlanException extends ApiErrorException {

  public InvalidSubscriptionPlanException() {
    super(HttpStatus.BAD_REQUEST, ApiErrorCode.INVALID_SUBSCRIPTION_PLAN, ApiErrorMessage.INVALID_SUBSCRIPTION_PLAN);
  }
}
