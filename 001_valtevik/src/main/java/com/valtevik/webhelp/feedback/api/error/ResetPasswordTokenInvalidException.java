/*
 * Rejects an invalid password-reset token with HTTP 400 and a fixed code and message; both
 * constructors produce the same response.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class ResetPasswordTokenInvalidException extends ApiErrorException {
  public ResetPasswordTokenInvalidException() {
    super(
        HttpStatus.BAD_REQUEST,
        ApiErrorCode.RESET_PASSWORD_TOKEN_INVALID,
        ApiErrorMessage.RESET_PASS_TOKEN_INVALID);
  }
  
  /**
   * Chains the failure that showed the token to be invalid.
   */
  public ResetPasswordTokenInvalidException(Throwable cause) {
    super(
        HttpStatus.BAD_REQUEST,
        ApiErrorCode.RESET_PASSWORD_TOKEN_INVALID,
        ApiErrorMessage.RESET_PASS_TOKEN_INVALID,
        cause);
  }  
}
