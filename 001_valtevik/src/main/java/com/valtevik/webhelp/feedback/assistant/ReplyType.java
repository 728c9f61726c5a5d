/*
 * Enumerates four reply kinds: assistant, invalidate, user and error.
 */
package com.valtevik.webhelp.feedback.assistant;

public enum ReplyType {
    ASSISTANT_REPLY,
    INVALIDATE_REPLY,
    USER_REPLY,
    ERROR_REPLY;
}
