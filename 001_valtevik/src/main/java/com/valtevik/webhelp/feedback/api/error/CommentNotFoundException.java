/*
 * Reports a missing comment as HTTP 404, using the shared ENTITY_NOT_FOUND code with a
 * comment-specific message.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class CommentNotFoundException extends ApiErrorException {

  public CommentNotFoundException() {
    super(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.COMMENT_NOT_FOUND);
  }
}
