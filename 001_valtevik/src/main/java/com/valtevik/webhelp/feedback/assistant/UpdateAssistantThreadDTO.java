/*
 * Lombok data holder for one assistant thread update, carrying message content, reply type, user
 * and message ids; @Component also registers it as a Spring bean.
 */
package com.valtevik.webhelp.feedback.assistant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.stereotype.Component;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Component
public class UpdateAssistantThreadDTO {

  private Integer versionId;

  private String chatbotId;

  private Integer threadId;

  private String content;

  private ReplyType replyType;
  
  private Integer userId;
  
  /**
   * As a Boolean wrapper this can be null as well as true or false, and Lombok names its accessors
   * getIsMessageInvlid and setIsMessageInvlid.
   */
  private Boolean isMessageInvlid;
  
  private String assistantMessageId;

}
