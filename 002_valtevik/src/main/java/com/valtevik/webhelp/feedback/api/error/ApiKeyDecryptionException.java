/*
 * Wraps a failure to decrypt a stored OpenAI API key as an ApiErrorException with status 500 and
 * code "051", keeping the cause.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * The OpenAI API key cannot be decrypted.
 */
public class ApiKeyDecryptionException extends ApiErrorException {

  public ApiKeyDecryptionException(Throwable e) {
    super(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.OPENAI_API_KEY_CANNOT_BE_DECRYPTED, 
        ApiErrorMessage.OPENAI_API_KEY_TOKEN_CANNOT_BE_DECRYPTED, e);
  }
}
