package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SearchSummaryCacheDTO is a Data Transfer Object (DTO) that encapsulates 
 * the cached response data for a search assistant. It includes the unique
 *  identifier for the search assistant and the cached response, facilitating 
 *  the retrieval and transfer of cached content for efficient search operations.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SearchSummaryCacheDTO {
  
  /**
   * Null when no fresh cache entry exists. The response field then holds "Not Available" or an
   * error text.
   */
  private String searchAssistantUniqueId;
  
  private String searchAssistantCacheResponse;
  
  
}
