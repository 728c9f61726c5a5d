/*
 * Reports an expired session as HTTP 401 with the SESSION_EXPIRED code and message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class SessionExpiredException extends ApiErrorException {
  public SessionExpiredException() {
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.SESSION_EXPIRED, ApiErrorMessage.SESSION_EXPIRED);
  }
}
