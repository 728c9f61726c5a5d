package com.valtevik.webhelp.feedback.assistant;

/**
 * Each constant carries a lowercase string label, read through getLabel.
 */
public enum AssistantSessionType {
  
  /**
   * AI Assistant Chat
   */
  CHAT("chat"), 
  
  /**
   * AI Assistant Search
   */
  SEARCH("search");

  private String label;

  /**
   * Constructor sets the string label of the session type
   *
   * @param label string label of the session type
   */
  AssistantSessionType(String label) {
      this.label = label;
  }
  
  public String getLabel() {
    return this.label;
  }
  

}
