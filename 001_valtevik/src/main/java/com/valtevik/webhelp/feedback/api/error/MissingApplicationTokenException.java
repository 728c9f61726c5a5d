package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * Signals a situation where an operation that requires the application token is called without
 * it.
 * 
 *
 */
public class MissingApplicationTokenException extends DetailedApiErrorException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param detail A detailed error.
   */
  public MissingApplicationTokenException(String detail) {
    // No cause; the null goes to the four-argument constructor.
    this(detail, null);
  }
  
  /**
   * Constructor.
   * 
   * @param detail A detailed error.
   * @param cause The original cause.
   */
  public MissingApplicationTokenException(String detail, Throwable cause) {
    // HTTP 412 with code "038". Handled by the DetailedApiErrorException handler as the nearest
    // type, so it is logged at info level.
    super(
        HttpStatus.PRECONDITION_FAILED,
        ApiErrorCode.MISSING_APPLICATION_TOKEN,
        ApiErrorMessage.MISSING_APPLICATION_TOKEN,
        detail,
        cause);
  }
}
