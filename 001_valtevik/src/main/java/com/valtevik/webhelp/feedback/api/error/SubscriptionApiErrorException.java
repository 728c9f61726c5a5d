package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Adds the affected subscription ID to an API error; status, code and message go to the parent
 * unchanged.
 */
public class SubscriptionApiErrorException extends ApiErrorException {

  /**
   * The subscription ID associated with the error.
   */
  protected Integer subscriptionId;

  /**
   * Constructor.
   *
   * @param status The HTTP status to return.
   * @param errorCode The API error code.
   * @param message The message to display in the UI.
   * @param subscriptionId The subscription ID associated with the error.
   */
  public SubscriptionApiErrorException(final HttpStatus status, final ApiErrorCode errorCode, final ApiErrorMessage message,
      final Integer subscriptionId) {
    super(status, errorCode, message);
    this.subscriptionId = subscriptionId;
  }

  /**
   * Null when the thrower passed none.
   */
  public Integer getSubscriptionId() {
    return subscriptionId;
  }

}
