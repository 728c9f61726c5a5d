package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;

import org.springframework.http.HttpStatus;

/**
 * Expired subscription exception used for application admins.
 */
public class ExpiredSubscriptionException extends ApiErrorException {

  /**
   * Create an api exception with INVALID_ENTERPRISE_SUBSCRIPTION code
   */
  public ExpiredSubscriptionException() {
    // Same HTTP 409 and error code as EnterpriseSubscriptionException, but with the
    // EXPIRED_ENTERPRISE_LICENSE message so administrators can tell expiry from a missing plan.
    super(HttpStatus.CONFLICT, ApiErrorCode.INVALID_ENTERPRISE_SUBSCRIPTION, ApiErrorMessage.EXPIRED_ENTERPRISE_LICENSE);
  }
}
