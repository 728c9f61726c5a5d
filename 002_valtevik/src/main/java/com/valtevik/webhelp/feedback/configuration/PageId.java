/*
 * Fixed set of pages, each tied to one string.
 */
package com.valtevik.webhelp.feedback.configuration;

public enum PageId {
  INDEX("index"),
  LOGIN("login"),  
  COMMENTS("comments"),
  /**
   * getValue returns each string unchanged, so mixed styles such as comments-error and initLogin
   * stay as written.
   */
  COMMENTS_ERROR("comments-error"),
  VERSION_SETTINGS("version-settings"),
  INIT("init"),
  INIT_LOGIN("initLogin"),
  GET_EMAIL("getEmail"),
  UNSUBSCRIBE("unsubscribe"),
  ERROR("error"),
  SETUP("setup"),
  SEARCH_ASSISTANT("search-assistant");
  
  private String value;
  
  private PageId(String val){
    this.value = val;
  }

  public String getValue() {
    return value;
  }
}
