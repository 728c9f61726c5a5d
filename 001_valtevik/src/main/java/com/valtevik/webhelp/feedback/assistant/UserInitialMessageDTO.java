/*
 * Holds a thread's first user message with its author and label flags; it gets only getters,
 * setters and constructors, with no equals or toString.
 */
package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class UserInitialMessageDTO {

  private Integer threadId;

  private String content;

  private Long date;
  
  private UserInfoDTO user;
  
  private ThreadLabelsDTO threadLabels;
}
