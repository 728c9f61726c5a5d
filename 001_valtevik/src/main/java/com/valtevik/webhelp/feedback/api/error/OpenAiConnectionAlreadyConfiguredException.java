package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Signals that the OpenAI connection details are already configured for the organization.
 */
public class OpenAiConnectionAlreadyConfiguredException extends ApiErrorException {
  /**
   * Creates the exception.
   */
  public OpenAiConnectionAlreadyConfiguredException() {
    // 409 rather than 400: the request is well formed but clashes with the organization's existing
    // configuration.
    super(HttpStatus.CONFLICT, ApiErrorCode.OPENAI_CONN_DETAILS_ALREADY_CONFIGURED_FOR_ORGANIZATION,
        ApiErrorMessage.OPENAI_CONN_DETAILS_ALREADY_CONFIGURED_FOR_ORGANIZATION);
  }
}
