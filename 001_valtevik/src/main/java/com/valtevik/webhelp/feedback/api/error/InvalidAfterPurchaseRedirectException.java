package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * <p>
 * The redirect requested after making the purchase is invalid.
 * We respond with a bad request exception.
 * </p>
 *
 */
public class InvalidAfterPurchaseRedirectException extends ApiErrorException {
  /**
   * Constructor.
   * 
   */
  public InvalidAfterPurchaseRedirectException() {
    // HTTP 400 with code "033". There is no dedicated handler, so the generic ApiErrorException
    // handler logs it at error level.
    super(
        HttpStatus.BAD_REQUEST,
        ApiErrorCode.INVALID_AFTER_PURCHASE_REDIRECT,
        ApiErrorMessage.INVALID_AFTER_PURCHASE_REDIRECT);
  }
}
