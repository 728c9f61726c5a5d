/*
 * Holds one message of an assistant thread, with its owner, content, position, user and optional
 * rating; Lombok supplies getters, setters and both constructors.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.AssistantThreadMessageRating;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.annotation.Nullable;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
/**
 * Represents a message from a thread
 */
public class MessageThreadDTO {

  private Integer id;
  private String owner;
  private String content;
  private Integer position;
  private UserInfoDTO user;
  private boolean invalidated;
  /**
   * Marked nullable, so readers must handle a message with no rating.
   */
  @Nullable
  private AssistantThreadMessageRating rating;
  @Nullable
  private String assistantMessageId;
}
