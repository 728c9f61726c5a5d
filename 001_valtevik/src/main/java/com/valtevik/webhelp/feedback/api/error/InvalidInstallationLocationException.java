/*
 * Reports an invalid installation location as HTTP 412 with the INVALID_INSTALLATION_LOCATION
 * code, passing a caller-supplied detail string to DetailedApiErrorException.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class InvalidInstallationLocationException extends DetailedApiErrorException {

  private static final long serialVersionUID = 1L;

  public InvalidInstallationLocationException(String detail) {
    super(HttpStatus.PRECONDITION_FAILED, ApiErrorCode.INVALID_INSTALLATION_LOCATION,
        ApiErrorMessage.INVALID_INSTALLATION_LOCATION, detail);
  }
}
