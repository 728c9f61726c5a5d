/*
 * Reports an invalid email operation token as HTTP 400 with the EMAIL_TOKEN_INVALID code; the
 * constructors differ only in whether a cause and a custom message are supplied.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Custom exception class for invalid email operation tokens.
 */
public class InvalidEmailTokenException extends ApiErrorException {
  public InvalidEmailTokenException() {
    super(HttpStatus.BAD_REQUEST, ApiErrorCode.EMAIL_TOKEN_INVALID, ApiErrorMessage.EMAIL_TOKEN_INVALID);
  }

  /**
   * Wraps the failure that made the token unusable while keeping the default message.
   */
  public InvalidEmailTokenException(Throwable cause) {
    super(HttpStatus.BAD_REQUEST, ApiErrorCode.EMAIL_TOKEN_INVALID, ApiErrorMessage.EMAIL_TOKEN_INVALID, cause);
  }

  /**
   * Lets the caller pick the message while still attaching the cause.
   */
  public InvalidEmailTokenException(ApiErrorMessage message, Throwable cause) {
    super(HttpStatus.BAD_REQUEST, ApiErrorCode.EMAIL_TOKEN_INVALID, message, cause);
  }
}
