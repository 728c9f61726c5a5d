/*
 * Owner of a thread message, stored by constant name in the message table.
 */
package com.valtevik.feedback.database.entities;

public enum AssistantThreadMessageOwner {
  USER, ASSISTANT, SERVER_ERROR, DOCUMENTATION
}
