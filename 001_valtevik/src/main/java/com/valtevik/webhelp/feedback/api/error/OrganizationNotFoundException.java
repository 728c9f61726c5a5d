/*
 * Reports a missing organization as HTTP 404 under its own error code, with the message chosen by
 * the caller.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class OrganizationNotFoundException extends ApiErrorException {
  public OrganizationNotFoundException(ApiErrorMessage message) {
    super(HttpStatus.NOT_FOUND, ApiErrorCode.ORGANIZATION_NOT_FOUND, message);
  }
}
