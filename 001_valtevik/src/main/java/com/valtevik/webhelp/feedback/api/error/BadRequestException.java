/*
 * Wraps an error message in an exception that maps to HTTP 400 with the bad-request error code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class BadRequestException extends ApiErrorException {
	  public BadRequestException(ApiErrorMessage message) {
	    super(HttpStatus.BAD_REQUEST, ApiErrorCode.BAD_REQUEST, message);
	  }
	  
	  /**
	   * Same mapping, but chains the failure that triggered it as the cause.
	   */
	  public BadRequestException(ApiErrorMessage message, Throwable exception) {
	    super(HttpStatus.BAD_REQUEST, ApiErrorCode.BAD_REQUEST, message, exception);
	  }
}
