/*
 * Reports an OpenAI API key that cannot be decrypted as HTTP 500, wrapping the InvalidKeyException
 * raised during decryption.
 */
package com.valtevik.webhelp.feedback.api.error;

import java.security.InvalidKeyException;

import org.springframework.http.HttpStatus;

public class OpenAiApiKeyDecryptionException extends ApiErrorException {

  /**
   * Accepts only InvalidKeyException as the cause, so any other failure type cannot be passed in
   * here.
   */
  public OpenAiApiKeyDecryptionException(InvalidKeyException cause) {
    super(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.OPENAI_API_KEY_CANNOT_BE_DECRYPTED,
        ApiErrorMessage.OPENAI_API_KEY_TOKEN_CANNOT_BE_DECRYPTED, cause);
  }

}
