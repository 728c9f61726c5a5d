package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;

import org.springframework.http.HttpStatus;

/**
 * Thrown when a request to store a file fails.
 *
 */
public class StoreFileException extends ApiErrorException {
  /**
   * Constructor.
   * 
   * @param errorMessage The error message.
   */
  public StoreFileException(ApiErrorMessage errorMessage) {
    super(HttpStatus.BAD_REQUEST,
        ApiErrorCode.BAD_REQUEST,
        errorMessage);
  }

  /**
   * Constructor.
   * 
   * @param errorMessage The error message.
   * @param cause        The throwable that cause this exception to be thrown.
   */
  public StoreFileException(ApiErrorMessage errorMessage, Throwable cause) {
    super(HttpStatus.BAD_REQUEST,
        ApiErrorCode.BAD_REQUEST,
        errorMessage,
        cause);
  }
}
