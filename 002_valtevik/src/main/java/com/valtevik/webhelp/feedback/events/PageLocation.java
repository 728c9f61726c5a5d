package com.valtevik.webhelp.feedback.events;

/**
 * Page location details.
 *
 */
public class PageLocation {
  /**
   * The url of the page. 
   */
  private String url;
  /**
   * The relative path of the page.
   */
  private String relPath; 
  /**
   * The title of the page.
   */
  private String title;
  
  /**
   * Holds both a full url and a relPath. The constructor does not check that they point to the
   * same page.
   */
  public PageLocation(String url, String relPath, String title) {
    this.url = url;
    this.relPath = relPath;
    this.title = title;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getRelPath() {
    return relPath;
  }
  
  public String getTitle() {
    return title;
  }

  /**
   * @return The page ratings question.
   */
  public String getQuestion() {
    return url;
  }

  /**
   * @return The positive option of the page ratings.
   */
  public String getPositiveLabel() {
    return relPath;
  }

  /**
   * @return The negative option of the page ratings.
   */
  public String getNegativeLabel() {
    return title;
  }
}
