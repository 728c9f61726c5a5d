/*
 * Mutable request holder for the search assistant view, with four string properties that have
 * plain setters and getters and no checks, so unset ones stay null. Each field name matches a
 * ViewModelKey key string, for example searchQuery and SEARCH_QUERY. Lombok builds toString from
 * all four fields.
 */
package com.valtevik.webhelp.feedback.configuration;

import lombok.ToString;

@ToString
public class SearchAssistantViewRequestDTO {

  private String deploymentToken;
  private String pageUrl;
  private String searchQuery;
  private String initialThemePreference;
  
  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }
  
  public void setSearchQuery(String searchQuery) {
    this.searchQuery = searchQuery;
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

  public String getSearchQuery() {
    return searchQuery;
  }

  public String getInitialThemePreference() {
    return initialThemePreference;
  }
}
