/*
 * Mutable bean carrying the deployment token, page URL and search assistant id of a chat request.
 * It is filled through setters and read through getters, with no validation.
 */
package com.valtevik.webhelp.feedback.configuration;

public class ChatRequestDTO {

  private String deploymentToken;
  private String pageUrl;
  private String searchAssistantId;

  /**
   * @param deploymentToken the deploymentToken to set
   */
  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }

  /**
   * @param pageUrl the pageUrl to set
   */
  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }

  /**
   * @param searchAssistantId the searchAssistantId to set
   */
  public void setSearchAssistantId(String searchAssistantId) {
    this.searchAssistantId = searchAssistantId;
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

 /**
  * Includes every field verbatim, the deployment token too; null fields appear as the text null.
  */
 public String toString() {
    return "ChatRequestDTO(deploymentToken=" + this.getDeploymentToken() + ", pageUrl=" + this.getPageUrl() + ", searchAssistantId=" 
        + this.getSearchAssistantId() + ")";
  }
}
