/*
 * Carries the rating figures of one page, with its title, version, path, URL, id, view count and
 * last-updated value. Every field is set once in the constructor and only read afterwards through
 * getters.
 */
package com.valtevik.webhelp.feedback.events;

public class PageRatingsInfo {
  /**
   * Page title.
   */
  private String pageTitle;
  
  /**
   * Page version.
   */
  private String version;
  
  /**
   * Page id.
   */
  private Integer pageId;
  
  /**
   * Positive rating.
   */
  private Integer positiveRating;
  
  /**
   * Negative ratings.
   */
  private Integer negativeRating;
  
  /**
   * Relative path.
   */
  private String relPath;

  /**
   * Page URL.
   */
  private String pageUrl;
  
  
  /**
   * View count.
   */
  private Long viewCount;
  
  /**
   * Last updated.
   */
  private Long lastUpdated;

  /**
   * Callers must follow this parameter order, which is not the field order: relPath and pageUrl
   * come before version.
   */
  public PageRatingsInfo(String pageTitle, String relPath, String pageUrl, String version,
      Integer pageId, Integer positiveRating, Integer negativeRating, Long viewCount, Long lastUpdated) {
    super();
    this.pageTitle = pageTitle;
    this.relPath = relPath;
    this.pageUrl = pageUrl;
    this.version = version;
    this.pageId = pageId;
    this.positiveRating = positiveRating;
    this.negativeRating = negativeRating;
    this.viewCount = viewCount;
    this.lastUpdated = lastUpdated;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Unboxes the Integer field to int, so a null positive rating passed to the constructor throws
   * NullPointerException here.
   */
  public int getPositiveRating() {
    return positiveRating;
  }

  public int getNegativeRating() {
    return negativeRating;
  }

  public String getRelPath() {
    return relPath;
  }
  
  public String getPageUrl() {
    return pageUrl;
  }
  
  public Long getViewCount() {
    return viewCount;
  }

  public Integer getPageId() {
    return pageId;
  }

  public Long getLastUpdated() {
    return lastUpdated;
  }
  
  
  @Override
  public String toString() {
    // Lists only title, version, both ratings and relPath, leaving out the id, URL, view count and
    // last-updated value.
    return "PageRatingsInfo [pageTitle=" + pageTitle + ", version=" + version + ", positiveRating="
        + positiveRating + ", negativeRating=" + negativeRating + ", relPath=" + relPath + "]";
  }

  /**
   * @return The base URL of the page.
   */
  public String getPageUrlBase() {
    // Returns the same pageUrl value as getPageUrl, without trimming it.
    return pageUrl;
  }
}
