package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;

import org.springframework.http.HttpStatus;

/**
 * Thrown when the content of an uploaded file is not what it must be.
 */
public class InvalidFileException extends ApiErrorException {
  public InvalidFileException(ApiErrorMessage errorMessage) {
    super(HttpStatus.BAD_REQUEST,
        ApiErrorCode.BAD_REQUEST,
        errorMessage);
  }
}
