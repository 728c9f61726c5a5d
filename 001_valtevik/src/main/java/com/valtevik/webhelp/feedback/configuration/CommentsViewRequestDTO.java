/*
 * Mutable bean holding the parameters of a comments view request: deployment token, page URL, page
 * title, whSourceRelpath, comment id, dataOfbid and currentElementOfbCommentsCount. Every value is
 * kept as the string received, with no parsing or validation. The property names are the same
 * strings as the matching ParameterName values.
 */
package com.valtevik.webhelp.feedback.configuration;

public class CommentsViewRequestDTO {

  private String deploymentToken;
  private String pageUrl;
  private String pageTitle;
  private String whSourceRelpath;
  private String commentId;
  private String dataOfbid;
  /**
   * Stored as text, so a caller that needs a number must parse it and handle null or non-numeric
   * values.
   */
  private String currentElementOfbCommentsCount;

  public void setDeploymentToken(String deploymentToken) {
    this.deploymentToken = deploymentToken;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  public void setWhSourceRelpath(String whSourceRelpath) {
    this.whSourceRelpath = whSourceRelpath;
  }

  public void setCommentId(String commentId) {
    this.commentId = commentId;
  }

  public void setDataOfbid(String dataOfbid) {
    this.dataOfbid = dataOfbid;
  }

  public void setCurrentElementOfbCommentsCount(String currentElementOfbCommentsCount) {
    this.currentElementOfbCommentsCount = currentElementOfbCommentsCount;
  }

  public String getDeploymentToken() {
	return deploymentToken;
}

public String getPageUrl() {
	return pageUrl;
}

public String getPageTitle() {
	return pageTitle;
}

public String getWhSourceRelpath() {
	return whSourceRelpath;
}

public String getCommentId() {
	return commentId;
}

public String getDataOfbid() {
	return dataOfbid;
}

public String getCurrentElementOfbCommentsCount() {
	return currentElementOfbCommentsCount;
}

  /**
   * Lists all seven fields in declaration order; null fields appear as the text null.
   */
  public String toString() {
    return "CommentsViewRequestDTO(deploymentToken=" + this.getDeploymentToken() + ", pageUrl=" + this.getPageUrl() + ", pageTitle=" + this.getPageTitle() + ", whSourceRelpath=" + this.getWhSourceRelpath() + ", commentId=" + this.getCommentId() + ", dataOfbid=" + this.getDataOfbid() + ", currentElementOfbCommentsCount=" + this.getCurrentElementOfbCommentsCount() + ")";
  }
}
