/*
 * Rejects a reply to an already resolved thread with HTTP 403 and the REPLY_TO_RESOLVED_THREAD
 * code.
 */
package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

public class ReplyToResolvedThreadException extends ApiErrorException {
  public ReplyToResolvedThreadException() {
    super(HttpStatus.FORBIDDEN, ApiErrorCode.REPLY_TO_RESOLVED_THREAD, ApiErrorMessage.REPLY_TO_RESOLVED_THREAD);
  }
}
