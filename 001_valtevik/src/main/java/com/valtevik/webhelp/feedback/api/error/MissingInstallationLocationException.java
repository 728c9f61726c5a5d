/*
 * Reports a missing installation location as HTTP 412 with the MISSING_INSTALLATION_LOCATION code;
 * the detail passed to DetailedApiErrorException is null.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class MissingInstallationLocationException extends DetailedApiErrorException {

  private static final long serialVersionUID = 1L;

  public MissingInstallationLocationException() {
    super(HttpStatus.PRECONDITION_FAILED, ApiErrorCode.MISSING_INSTALLATION_LOCATION,
        ApiErrorMessage.MISSING_INSTALLATION_LOCATION, null);
  }
}
