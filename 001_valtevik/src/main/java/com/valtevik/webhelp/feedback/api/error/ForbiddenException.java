/*
 * Maps a message supplied by the caller to HTTP 403 with the forbidden error code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class ForbiddenException extends ApiErrorException {
	  public ForbiddenException(ApiErrorMessage message) {
	    super(HttpStatus.FORBIDDEN, ApiErrorCode.FORBIDDEN, message);
	  }
}
