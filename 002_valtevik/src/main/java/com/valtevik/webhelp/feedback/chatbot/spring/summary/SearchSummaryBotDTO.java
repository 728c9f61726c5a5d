package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SearchSummaryBotDTO is a Data Transfer Object (DTO) that encapsulates the 
 * creation of a search summary bot, including essential parameters such as 
 * the unique identifier for the search assistant and the STOMP endpoint 
 * for communication. It facilitates the transfer of this information
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SearchSummaryBotDTO {
  
  /**
   * Filled together with the endpoint on success. Both stay null when errorMessage is set instead.
   */
  private String searchAssistantUniqueId;
  
  private String stompEndpoint;
  
  private String errorMessage;
  
}
