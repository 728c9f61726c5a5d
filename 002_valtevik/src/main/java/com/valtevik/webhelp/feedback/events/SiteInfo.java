/*
 * Immutable holder of a site's id, name, label and url, set once in the constructor.
 */
package com.valtevik.webhelp.feedback.events;

public class SiteInfo {
  private Integer siteId;
  private String siteName;
  private String label;
  private String url;
  
  public SiteInfo(Integer siteId, String siteName, String label, String url) {
    this.siteId = siteId;
    this.siteName = siteName;
    this.label = label;
    this.url = url;
  }
  
  public Integer getSiteId() {
    return siteId;
  }
  
  public String getSiteName() {
    return siteName;
  }
  
  public String getLabel() {
    return label;
  }
  
  public String getUrl() {
    return url;
  }

  /**
   * @return The URL of the site.
   */
  public String getSiteUrl() {
    // Returns the label field, the same value as getLabel.
    return label;
  }

  /**
   * @return The organization of the site.
   */
  public String getOrganizationId() {
    // Returns the url field, the same value as getUrl.
    return url;
  }
}
