/*
 * Mutable bean for a search assistant view request, holding the deployment token, page URL and
 * search query as unvalidated strings. Its property names match the DEPLOYMENT_TOKEN, PAGE_URL and
 * SEARCH_QUERY values of ParameterName.
 */
package com.valtevik.webhelp.feedback.configuration;

public class SearchAssistantViewRequestDTO {

  private String deploymentToken;
  private String pageUrl;
  private String searchQuery;

  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }

  public void setSearchQuery(String searchQuery) {
    this.searchQuery = searchQuery;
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

  /**
   * Null fields print as the text null.
   */
  public String toString() {
    return "SearchAssistantViewRequestDTO(deploymentToken=" + this.getDeploymentToken() + ", pageUrl=" + this.getPageUrl() + ", searchQuery=" + this.getSearchQuery() + ")";
  }
}
