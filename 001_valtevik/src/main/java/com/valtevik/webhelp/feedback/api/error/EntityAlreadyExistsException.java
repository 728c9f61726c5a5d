/*
 * Reports that an entity already exists as HTTP 409 Conflict, with the caller choosing the
 * message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class EntityAlreadyExistsException extends ApiErrorException {
	  public EntityAlreadyExistsException(ApiErrorMessage message) {
	    super(HttpStatus.CONFLICT, ApiErrorCode.ENTITY_ALREADY_EXISTS, message);
	  }
}
