package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Subclass for {@link ApiErrorException}
 */
public class NotAuthorizedException extends ApiErrorException {

  /**
   * Constructor.
   *
   * @param message The message to display in the UI.
   */
  public NotAuthorizedException(final ApiErrorMessage message) {
    // Always 401 with the shared UNAUTHORIZED code; callers pick the message.
    super(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, message);
  }
}
