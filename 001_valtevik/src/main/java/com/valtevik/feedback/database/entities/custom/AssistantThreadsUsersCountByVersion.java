/*
 * Row pairing a version ID with its assistant threads users count.
 */
package com.valtevik.feedback.database.entities.custom;

public interface AssistantThreadsUsersCountByVersion {
  Integer getVersionId();
  Long getAssistantThreadsUsersCount();
}
