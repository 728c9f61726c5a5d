/*
 * Carries a free-text details string on top of ApiErrorException's status, error code and message.
 * Constructors given no status or code default to HTTP 400 and code "007"; the one taking only a
 * status still uses code "007". A loggable flag, true until set otherwise, travels with the
 * exception. ApiErrorHandler maps it through handleDetailedApiError, which logs at info level and
 * responds with its code, message and status.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;

public class DetailedApiErrorException extends ApiErrorException {
  /**
   * Extra details about the error.
   */
  private final String details;
  
  private boolean loggable = true;
  
  public DetailedApiErrorException(ApiErrorMessage errorMessage, String details) {
    super(HttpStatus.BAD_REQUEST, ApiErrorCode.BAD_REQUEST, errorMessage);
    this.details = details; 
  }

  public DetailedApiErrorException(ApiErrorMessage errorMessage, String details, Throwable cause) {
    this(HttpStatus.BAD_REQUEST, errorMessage, details, cause);
  }
  
  public DetailedApiErrorException(HttpStatusCode httpCode, ApiErrorMessage errorMessage, String details, Throwable cause) {
    super(httpCode, ApiErrorCode.BAD_REQUEST, errorMessage, cause);
    this.details = details; 
  }
  
  public DetailedApiErrorException(HttpStatusCode httpCode, ApiErrorCode errorCode, ApiErrorMessage errorMessage, String details, Throwable cause) {
    super(httpCode, errorCode, errorMessage, cause);
    this.details = details;
  }
  
  public DetailedApiErrorException(HttpStatusCode httpCode, ApiErrorCode errorCode, ApiErrorMessage errorMessage, String details) {
    super(httpCode, errorCode, errorMessage);
    this.details = details;
  }

  public String getDetails() {
    return details;
  }

  public boolean isLoggable() {
    return loggable;
  }

  public void setLoggable(boolean loggable) {
    this.loggable = loggable;
  }
  
}
