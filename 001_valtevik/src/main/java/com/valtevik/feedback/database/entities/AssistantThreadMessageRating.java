/*
 * Message rating; the base message class always returns NOT_RATED, whatever is stored.
 */
package com.valtevik.feedback.database.entities;

public enum AssistantThreadMessageRating {
  LIKE, DISLIKE, NOT_RATED
}
