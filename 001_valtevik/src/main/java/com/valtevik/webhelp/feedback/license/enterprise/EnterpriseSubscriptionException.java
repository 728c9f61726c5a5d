package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;

import org.springframework.http.HttpStatus;

/**
 * Enterprise subscription exception thrown by #setModeratorLimit
 */
public class EnterpriseSubscriptionException extends ApiErrorException {
  private static final long serialVersionUID = 1L;

  /**
   * Construct the exception using the provided error code
   * @param errorCode the error code
   */
  public EnterpriseSubscriptionException(ApiErrorCode errorCode) {
    // Always HTTP 409 Conflict with the SERVICE_NOT_AVAILABLE message, whatever error code is
    // passed.
    super(HttpStatus.CONFLICT, errorCode, ApiErrorMessage.SERVICE_NOT_AVAILABLE);
  }
}
