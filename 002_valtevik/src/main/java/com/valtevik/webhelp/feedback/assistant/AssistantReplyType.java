package com.valtevik.webhelp.feedback.assistant;

/**
 * Type of reply.
 */
public enum AssistantReplyType {

  /**
   * Response from the assistant.
   */
  ASSISTANT_REPLY,

  /**
   * Invalidate search.
   */
  INVALIDATE_REPLY,

  /**
   * Response from the user.
   */
  USER_REPLY,

  /**
   * Error reply.
   */
  ERROR_REPLY
}
