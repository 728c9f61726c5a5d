/*
 * Reports unauthorized access as HTTP 401 with the generic UNAUTHORIZED code; the caller supplies
 * the message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class UnauthorizedAccessException extends ApiErrorException {
  public UnauthorizedAccessException(ApiErrorMessage message) {
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, message);
  }
}
