/*
 * Mutable request holder for a chat page. It has five properties, each with a plain setter and
 * getter and no checks, so unset strings stay null and the flag stays false. Lombok builds
 * toString from the fields.
 */
package com.valtevik.webhelp.feedback.configuration;

import lombok.ToString;

@ToString
public class ChatRequestDTO {
  private String deploymentToken;
  private String pageUrl;
  private String searchAssistantId;
  /**
   * Primitive, so it defaults to false. Its getter uses the is prefix that JavaBean tools expect
   * for a boolean.
   */
  private boolean searchAssistantCacheResponse;
  private String initialThemePreference;
  
  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }
  
  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }
  
  public void setSearchAssistantId(String searchAssistantId) {
    this.searchAssistantId = searchAssistantId;
  }
  
  public void setSearchAssistantCacheResponse(boolean searchAssistantCacheResponse) {
    this.searchAssistantCacheResponse = searchAssistantCacheResponse;
  }
  
  public void setInitialThemePreference(String initialThemePreference) {
    this.initialThemePreference = initialThemePreference;
  }

  public String getDeploymentToken() {
    return deploymentToken;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getSearchAssistantId() {
    return searchAssistantId;
  }

  public boolean isSearchAssistantCacheResponse() {
    return searchAssistantCacheResponse;
  }

  public String getInitialThemePreference() {
    return initialThemePreference;
  }
}
