/*
 * Maps a message supplied by the caller to HTTP 401 with the unauthorized error code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class UnauthorizedException extends ApiErrorException {
  public UnauthorizedException(ApiErrorMessage message) {
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, message);
  }
}
