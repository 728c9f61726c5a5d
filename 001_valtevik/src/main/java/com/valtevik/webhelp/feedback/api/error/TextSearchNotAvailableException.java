package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Exception used to signal that text search support is not available.
 */
public class TextSearchNotAvailableException extends ApiErrorException {
  /**
   * Reported as 404 Not Found, so clients see it like a missing resource.
   */
  public TextSearchNotAvailableException() {
    super(HttpStatus.NOT_FOUND, ApiErrorCode.TEXT_SEARCH_SUPPORT_NOT_AVAILABLE,
        ApiErrorMessage.TEXT_SEARCH_SUPPORT_NOT_AVAILABLE);
  }
}
