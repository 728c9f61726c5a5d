/*
 * Carries the result of creating a search summary bot: its unique id and STOMP topic on success,
 * or only an error message on failure. Value equality, hashing and the text form cover all three
 * fields.
 */
package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchSummaryBotDTO {
  
  /** 
   * The searchAssistantUniqueId.
   */
  private String searchAssistantUniqueId;

  /**
   * The STOMP endpoint.
   */
  private String stompEndpoint;
  
  /**
   * Set only on failure, when the other two fields are null.
   */
  private String errorMessage;

  
  
  
  public String getSearchAssistantUniqueId() {
    return searchAssistantUniqueId;
  }

  
  public String getStompEndpoint() {
    return stompEndpoint;
  }


  
  public String getErrorMessage() {
    return errorMessage;
  }


  
  public void setSearchAssistantUniqueId(String searchAssistantUniqueId) {
    this.searchAssistantUniqueId = searchAssistantUniqueId;
  }


  
  public void setStompEndpoint(String stompEndpoint) {
    this.stompEndpoint = stompEndpoint;
  }


  
  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }


  /**
   * Equal objects always share a hash because equals and hashCode read the same three getters.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof SearchSummaryBotDTO)) {
      return false;
    }
    SearchSummaryBotDTO other = (SearchSummaryBotDTO) o;
    // canEqual lets a subclass that overrides it refuse equality, which keeps a.equals(b) and
    // b.equals(a) in agreement across the hierarchy.
    if (!other.canEqual((Object) this)) {
      return false;
    }
    String this$searchAssistantUniqueId = this.getSearchAssistantUniqueId();
    String other$searchAssistantUniqueId = other.getSearchAssistantUniqueId();
    // Each field is compared in a null-safe way: two nulls match, and a null against a value does
    // not.
    if (this$searchAssistantUniqueId == null
        ? other$searchAssistantUniqueId != null
        : !this$searchAssistantUniqueId.equals(other$searchAssistantUniqueId)) {
      return false;
    }
    String this$stompEndpoint = this.getStompEndpoint();
    String other$stompEndpoint = other.getStompEndpoint();
    if (this$stompEndpoint == null ? other$stompEndpoint != null
        : !this$stompEndpoint.equals(other$stompEndpoint)) {
      return false;
    }
    String this$errorMessage = this.getErrorMessage();
    String other$errorMessage = other.getErrorMessage();
    if (this$errorMessage == null ? other$errorMessage != null
        : !this$errorMessage.equals(other$errorMessage)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(Object other) {
    return other instanceof SearchSummaryBotDTO;
  }

  @Override
  public int hashCode() {
    // Each field folds in as result times 59 plus its hash, with 43 for null; with all three
    // fields null this gives ((1*59+43)*59+43)*59+43 = 357642.
    final int PRIME = 59;
    int result = 1;
    String $searchAssistantUniqueId = this.getSearchAssistantUniqueId();
    result = result * PRIME
        + ($searchAssistantUniqueId == null ? 43 : $searchAssistantUniqueId.hashCode());
    String $stompEndpoint = this.getStompEndpoint();
    result = result * PRIME + ($stompEndpoint == null ? 43 : $stompEndpoint.hashCode());
    String $errorMessage = this.getErrorMessage();
    result = result * PRIME + ($errorMessage == null ? 43 : $errorMessage.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Lists all three fields and writes null ones as the text null.
    return "SearchSummaryBotDTO(searchAssistantUniqueId=" + this.getSearchAssistantUniqueId()
        + ", stompEndpoint=" + this.getStompEndpoint() + ", errorMessage=" + this.getErrorMessage()
        + ")";
  }
}
