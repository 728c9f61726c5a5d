/*
 * Reports a rejected application token as HTTP 412, carrying a free-text detail and optionally the
 * underlying cause through DetailedApiErrorException.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class InvalidApplicationTokenException extends DetailedApiErrorException {

  private static final long serialVersionUID = 1L;

  public InvalidApplicationTokenException(String detail) {
    // Delegates with a null cause so that both constructors share one super call.
    this(detail, null);
  }

  public InvalidApplicationTokenException(String detail, Throwable cause) {
    super(HttpStatus.PRECONDITION_FAILED, ApiErrorCode.INVALID_APPLICATION_TOKEN,
        ApiErrorMessage.INVALID_APPLICATION_TOKEN, detail, cause);
  }
}
