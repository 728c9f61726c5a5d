/*
 * Mutable request holder for the comments view, with eight string properties that have plain
 * setters and getters and no checks, so any unset one stays null. Each field name matches a key
 * string in ViewModelKey, so its value can be copied into the view model under that same name.
 * Lombok builds toString from all the fields.
 */
package com.valtevik.webhelp.feedback.configuration;

import lombok.ToString;

@ToString
public class CommentsViewRequestDTO {

  private String deploymentToken;
  private String pageUrl;
  private String pageTitle;
  private String whSourceRelpath;
  private String commentId;
  private String dataOfbid;
  /**
   * Held as text, not parsed as a number, so a non-numeric value is kept as given; a caller that
   * needs a count must parse it.
   */
  private String currentElementOfbCommentsCount;
  private String initialThemePreference;
  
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

  public void setInitialThemePreference(String initialThemePreference) {
    this.initialThemePreference = initialThemePreference;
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

  public String getInitialThemePreference() {
    return initialThemePreference;
  }
}
