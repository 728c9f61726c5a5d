/*
 * Reports an organization conflict as HTTP 409 with the DUPLICATE_ORGANIZATION_ID code, defaulting
 * to the ORGANIZATION_NOT_AVAILABLE message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class DuplicateOrganizationException extends ApiErrorException {

  public DuplicateOrganizationException() {
    super(HttpStatus.CONFLICT, ApiErrorCode.DUPLICATE_ORGANIZATION_ID, ApiErrorMessage.ORGANIZATION_NOT_AVAILABLE);
  }

  /**
   * Same status and code, but the caller picks the message.
   */
  public DuplicateOrganizationException(ApiErrorMessage message) {
    super(HttpStatus.CONFLICT, ApiErrorCode.DUPLICATE_ORGANIZATION_ID, message);
  }
}
