/*
 * Reports an invalid confirmation token as HTTP 403 with the INVALID_CONFIRMATION_TOKEN code and
 * message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public final class InvalidConfirmationTokenException extends ApiErrorException {

  public InvalidConfirmationTokenException() {
    super(HttpStatus.FORBIDDEN, ApiErrorCode.INVALID_CONFIRMATION_TOKEN, ApiErrorMessage.INVALID_CONFIRMATION_TOKEN);
  }

  public InvalidConfirmationTokenException(String detail, Throwable cause) {
    // Passes the cause to the parent so that the original failure stays attached to this error.
    super(HttpStatus.FORBIDDEN, ApiErrorCode.INVALID_CONFIRMATION_TOKEN, ApiErrorMessage.INVALID_CONFIRMATION_TOKEN, cause);
  }
}
