/*
 * Mutable bean holding the deployment token and page URL of a version settings request as
 * unvalidated strings. toString prints both, with nulls as the text null.
 */
package com.valtevik.webhelp.feedback.configuration;

public class VersionSettingsRequestDTO {

  private String deploymentToken;
  private String pageUrl;

  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }

  public String getDeploymentToken() {
	return deploymentToken;
}

  public String getPageUrl() {
	return pageUrl;
}

  public String toString() {
    return "VersionSettingsRequestDTO(deploymentToken=" + this.getDeploymentToken() + ", pageUrl=" + this.getPageUrl() + ")";
  }
}
