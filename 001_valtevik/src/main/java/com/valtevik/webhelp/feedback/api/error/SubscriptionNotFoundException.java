/*
 * Reports a missing subscription as HTTP 404 with the SUBSCRIPTION_NOT_FOUND code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class SubscriptionNotFoundException extends ApiErrorException {

  public SubscriptionNotFoundException() {
    super(HttpStatus.NOT_FOUND, ApiErrorCode.SUBSCRIPTION_NOT_FOUND, ApiErrorMessage.SUBSCRIPTION_NOT_FOUND);
  }

  /**
   * Constructor with a custom message.
   */
  public SubscriptionNotFoundException(ApiErrorMessage message) {
    // The status and code stay fixed; only the message shown in the UI changes.
    super(HttpStatus.NOT_FOUND, ApiErrorCode.SUBSCRIPTION_NOT_FOUND, message);
  }
}
