/*
 * Fixed set of page names, each paired with the string getValue returns. The strings mix
 * hyphenated and camel-case forms, such as comments-error and initLogin.
 */
package com.valtevik.webhelp.feedback.configuration;

public enum PageName {

  INDEX("index"),
  LOGIN("login"),
  COMMENTS("comments"),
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

  PageName(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
