/*
 * Reports a missing entity as HTTP 404, with the caller choosing which message is sent.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class EntityNotFoundException extends ApiErrorException {
	  public EntityNotFoundException(ApiErrorMessage message) {
	    super(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, message);
	  }
}
