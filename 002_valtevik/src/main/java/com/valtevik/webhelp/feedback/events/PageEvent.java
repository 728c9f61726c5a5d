package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * An event related to a page.
 */
public abstract class PageEvent extends FeedbackEvent {

  /**
   * Page url
   */
  private String pageUrl;

  /**
   * Page version
   */
  private String pageVersion;

  /**
   * Page views
   */
  private Integer pageViews;
  
  /**
   * Page section
   */
  private String pageSection;

  /**
   * Page name
   */
  private String pageName;

  /**
   * Page language
   */
  private String pageLanguage;

  /**
   * Page tag
   */
  private String pageTag;

  /**
   * Page type
   */
  private String pageType;

  /**
   * Page keywords
   */
  private List<String> pageKeywords;

  /**
   * Page Id
   */
  private String pageId;

  /**
   * Constructor
   * 
   * @param source The event source.
   * @param pageUrl The page URL.
   * @param pageVersion The page version.
   * @param pageViews The number of views.
   * @param pageName The name of the page.
   * @param pageLanguage The language of the page.
   * @param pageSection The section of the page.
   * @param pageTag The tag of the page.
   * @param pageType The type of the page.
   * @param pageKeywords The keywords of the page.
   * @param pageId The page Id.
   */
  public PageEvent(Object source, 
                  String pageUrl,
                  String pageVersion, 
                  Integer pageViews, 
                  String pageName,
                  String pageLanguage,
                  String pageSection,
                  String pageTag, 
                  String pageType, 
                  List<String> pageKeywords,
                  String pageId) {
    // Fields are assigned in parameter order, which differs from declaration order: name, language
    // and section come after views. Subclasses supply getType().
    super(source);
    this.pageUrl = pageUrl;
    this.pageVersion = pageVersion;
    // pageViews is boxed, so a null count passes through to getPageViews() unchanged.
    this.pageViews = pageViews;
    this.pageName = pageName;
    this.pageLanguage = pageLanguage;
    this.pageSection = pageSection;
    this.pageTag = pageTag;
    this.pageType = pageType;
    // The list is kept by reference, so changes the caller makes after construction show through
    // getPageKeywords().
    this.pageKeywords = pageKeywords;
    this.pageId = pageId;
  }

  /**
   * @return The page URL.
   */
  public String getPageUrl() {
    return pageUrl;
  }
  
  /**
   * @return The page version.
   */
  public String getPageVersion() {
    return pageVersion;
  }
  
  /**
   * @return The page views.
   */
  public Integer getPageViews() {
    return pageViews;
  }
  
  /**
   * @return The page name.
   */
  public String getPageName() {
    return pageName;
  }
  
  /**
   * @return The page language.
   */
  public String getPageLanguage() {
    return pageLanguage;
  }
  
  /**
   * @return The page section.
   */
  public String getPageSection() {
    return pageSection;
  }

  /**
   * @return The page tag.
   */
  public String getPageTag() {
    return pageTag;
  }
  
  /**
   * @return The page type.
   */
  public String getPageType() {
    return pageType;
  }
  
  /**
   * @return The page keywords.
   */
  public List<String> getPageKeywords(){
    // Returns the same list instance that was passed in, not a copy.
    return pageKeywords;
  }
  
  /**
   * @return Page Id
   */
  public String getPageId() {
    return pageId;
  }

  /**
   * @return The site id, whose users are notified.
   */
  public Integer getOrganizationId() {
    return pageViews;
  }

  /**
   * @return The site id.
   */
  public Integer getTopicId() {
    return pageViews;
  }

  /**
   * @return The site id of the user who made the change.
   */
  public Integer getUserId() {
    return pageViews;
  }

  /**
   * @return The base URLs of the version.
   */
  public List<String> getBaseUrls() {
    return pageKeywords;
  }

  /**
   * @return The name of the user who made the change.
   */
  public String getSenderName() {
    return pageName;
  }

  /**
   * @return The e-mail of the user who made the change.
   */
  public String getSenderEmail() {
    return pageLanguage;
  }

  /**
   * @return The e-mail of the user who made the change.
   */
  public String getUserEmail() {
    return pageLanguage;
  }

  /**
   * @return The site id of the user who made the change.
   */
  public Integer getDeleterOrganizationId() {
    return pageViews;
  }

  /**
   * @return The e-mail of the user who made the change.
   */
  public String getDeleterEmail() {
    return pageLanguage;
  }
}
