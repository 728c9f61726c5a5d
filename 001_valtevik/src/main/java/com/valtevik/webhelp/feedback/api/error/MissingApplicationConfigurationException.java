/*
 * Reports absent application configuration as HTTP 412 with the MISSING_APPLICATION_CONFIGURATION
 * code; the detail passed to DetailedApiErrorException is null.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class MissingApplicationConfigurationException extends DetailedApiErrorException {

  private static final long serialVersionUID = 1L;

  public MissingApplicationConfigurationException() {
    super(HttpStatus.PRECONDITION_FAILED, ApiErrorCode.MISSING_APPLICATION_CONFIGURATION,
        ApiErrorMessage.MISSING_APPLICATION_CONFIGURATION, null);
  }
}
