package com.valtevik.webhelp.feedback.chatbot;

/**
 * A breadcrumb entry.
 */
public class BreadcrumbEntry {
  /**
   * The title.
   */
  private String title;
  /**
   * The URL to the breadcrumb item. 
   */
  private String relativePath;
  
  /**
   * @return The title.
   */
  public String getTitle() {
    return title;
  }
  /**
   * @return The URL to the breadcrumb item.
   */
  public String getRelativePath() {
    return relativePath;
  }
  /**
   * @param title The title to set.
   */
  public void setTitle(String title) {
    // Plain bean: setters neither copy nor check values, so a null title or path is kept as given.
    this.title = title;
  }
  /**
   * @param relativePath The URL to the breadcrumb item to set.
   */
  public void setRelativePath(String relativePath) {
    this.relativePath = relativePath;
  }
}
