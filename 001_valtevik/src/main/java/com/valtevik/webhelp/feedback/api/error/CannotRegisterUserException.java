/*
 * Signals a refused user registration as an HTTP 403 error with the CANNOT_REGISTER_USER code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public final class CannotRegisterUserException extends ApiErrorException {

  public CannotRegisterUserException() {
    super(HttpStatus.FORBIDDEN, ApiErrorCode.CANNOT_REGISTER_USER, ApiErrorMessage.CANNOT_REGISTER_USER);
  }

  /**
   * Keeps the status and code fixed while letting the caller choose the message.
   */
  public CannotRegisterUserException(ApiErrorMessage message) {
    super(HttpStatus.FORBIDDEN, ApiErrorCode.CANNOT_REGISTER_USER, message);
  }
}
