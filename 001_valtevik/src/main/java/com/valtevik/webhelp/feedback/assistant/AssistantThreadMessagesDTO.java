/*
 * Groups an assistant thread's messages with a version string and a date held as a Long, exposing
 * Lombok getters and setters for each field.
 */
package com.valtevik.webhelp.feedback.assistant;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
public class AssistantThreadMessagesDTO {
  @Getter
  @Setter
  private String version;
  @Getter
  @Setter
  private Long date;
  @Getter
  @Setter
  private List<MessageThreadDTO> messages;
}
