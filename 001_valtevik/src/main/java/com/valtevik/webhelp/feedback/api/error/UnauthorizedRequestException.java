/*
 * Reports an unauthorized request as HTTP 401 with the generic UNAUTHORIZED code; the caller
 * supplies the message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class UnauthorizedRequestException extends ApiErrorException {

  public UnauthorizedRequestException(ApiErrorMessage message) {
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, message);
  }

}
