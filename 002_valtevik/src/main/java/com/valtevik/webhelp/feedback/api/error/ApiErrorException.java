package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatusCode;

/**
 * Thrown by the API when a handleable error occurs.
 * 
 *
 */
public class ApiErrorException extends RuntimeException {

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = -4104854363485214282L;
  /**
   * HTTP response code.
   * 
   */
  private final HttpStatusCode httpCode;
  
  /**
   * Error code.
   */
  private final ApiErrorCode errorCode;
  
  /**
   * Error message
   */
  private final ApiErrorMessage errorMessage;
  
  /**
   * Constructor.
   * 
   * @param httpCode 		The HTTP response code.
   * @param errorCode 		The error code.
   * @param errorMessage 	The error message.
   */
  public ApiErrorException(HttpStatusCode httpCode, ApiErrorCode errorCode, ApiErrorMessage errorMessage) {
    // The message must not be null, because its content is read here before any field is set, and
    // a null one throws NullPointerException. getMessage() then returns that content, e.g. "The
    // site could not be found." for SITE_NOT_FOUND.
    super(errorMessage.getMessageContent());
    
    this.httpCode = httpCode;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
  
  /**
   * Constructor.
   * 
   * @param httpCode 		The HTTP response code.
   * @param errorCode 		The error code.
   * @param errorMessage 	The error message.
   * @param e		Cause.
   */
  public ApiErrorException(HttpStatusCode httpCode, ApiErrorCode errorCode, ApiErrorMessage errorMessage,
      Throwable e) {
    // The same non-null rule applies as in the other constructor. The cause is passed on as given,
    // so getCause() returns it.
    super(errorMessage.getMessageContent(), e);
    
    this.httpCode = httpCode;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * @return the HTTP response code.
   */
  public HttpStatusCode getHttpCode() {
    return httpCode;
  }
  
  /**
   * @return the error code.
   */
  public ApiErrorCode getErrorCode() {
    return errorCode;
  }

	/**
	 * @return the error message.
	 */
	public ApiErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
