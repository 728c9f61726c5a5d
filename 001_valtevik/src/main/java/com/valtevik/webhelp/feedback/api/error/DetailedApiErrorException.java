package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * This is an {@link ApiErrorException} with a detailed error description.
 * 
 *
 */
public class DetailedApiErrorException extends ApiErrorException {
  /**
   * The detailed error.
   */
  private final String detail;
  
  /**
   * Whether the detail is enabled.
   */
  private boolean enabled = true;
  
  /**
   * Constructor
   * 
   * @param message The error message.
   * @param detail The detailed error.
   */
  public DetailedApiErrorException(ApiErrorMessage message, String detail) {
    // Always HTTP 400 with ErrorCode.BAD_REQUEST; there is no cause.
    super(HttpStatus.BAD_REQUEST, ErrorCode.BAD_REQUEST, message);
    this.detail = detail;
  }
  
  /**
   * Constructor
   * 
   * @param message The error message.
   * @param detail The detailed error.
   * @param cause The original cause.
   */
  public DetailedApiErrorException(ApiErrorMessage message, String detail, Throwable cause) {
    // Delegates with HTTP 400, so only the status-taking constructors can change it.
    this(HttpStatus.BAD_REQUEST, message, detail, cause);
  }
  
  /**
   * Constructor
   * 
   * @param httpStatus HTTP status.
   * @param message The error message.
   * @param detail The detailed error.
   * @param cause The original cause.
   */
  public DetailedApiErrorException(HttpStatus httpStatus, ApiErrorMessage message, String detail, Throwable cause) {
    // The error code stays ErrorCode.BAD_REQUEST ("007") whatever status is passed. Use the
    // errorCode constructors for another code.
    super(httpStatus, ErrorCode.BAD_REQUEST, message, cause);
    this.detail = detail;
  }
  
  /**
   * Constructor
   * 
   * @param httpStatus HTTP status.
   * @param errorCode The error code.
   * @param message The error message.
   * @param detail The detailed error.
   * @param cause The original cause.
   */
  public DetailedApiErrorException(
      HttpStatus httpStatus,
      ErrorCode errorCode,
      ApiErrorMessage message,
      String detail,
      Throwable cause) {
    super(httpStatus, errorCode, message, cause);
    this.detail = detail;
  }
  
  /**
   * Constructor
   * 
   * @param httpStatus HTTP status.
   * @param errorCode The error code.
   * @param message The error message.
   * @param detail The detailed error.
   */
  public DetailedApiErrorException(
      HttpStatus httpStatus,
      ErrorCode errorCode,
      ApiErrorMessage message,
      String detail) {
    super(httpStatus, errorCode, message);
    this.detail = detail;
  }
  
  /**
   * @return The detailed error.
   */
  public String getDetail() {
    return detail;
  }

  /**
   * @return Whether the detail is enabled. 
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @param enabled Whether the detail is enabled.
   */
  public void setEnabled(boolean enabled) {
    // The flag starts as true and can be changed after construction; the detail itself cannot.
    this.enabled = enabled;
  }
}
