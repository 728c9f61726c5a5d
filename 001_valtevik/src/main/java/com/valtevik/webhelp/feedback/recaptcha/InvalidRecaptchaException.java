/*
 * Reports a failed reCAPTCHA check as an API error with HTTP 403 Forbidden and the invalid-token
 * code and message.
 */
package com.valtevik.webhelp.feedback.recaptcha;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;

import org.springframework.http.HttpStatus;

/**
 * Exception thrown when the Recaptcha response is not valid. 
 */
public class InvalidRecaptchaException extends ApiErrorException {
  
  /**
   * Constructor.
   */
	public InvalidRecaptchaException() {
		// The only constructor fixes status, code and message, so every instance reports the same
		// error and carries no cause.
		super(HttpStatus.FORBIDDEN, ApiErrorCode.INVALID_RECAPTCHA_TOKEN, ApiErrorMessage.INVALID_RECAPTCHA_TOKEN);
  }
}
