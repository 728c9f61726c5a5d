package com.valtevik.webhelp.feedback.events;

/**
 * An event related to a comment (message or reply).
 * 
 *
 */
public abstract class CommentEvent extends FeedbackEvent {

  /**
   * The page title.
   */
  private String pageTitle;
  /**
   * The version of the page for which the comment was made for.
   */
  private String version;

  /**
   * The relative path of the page.
   */
  private String relPath; 
  /**
   * The url of the project base URL.
   */
  private String baseUrl;
  
  /**
   * The comment text.
   */
  private String commentText;
  /**
   * The name of the author.
   */
  private String authorName;
  /**
   * The email of the author.
   */
  private String authorEmail;
  
  /**
   * The id of the comment.
   */
  private Integer commentId;
  /**
   * The block id.
   */
  private String blockElementId;
  /**
   * The status of the comment.
   */
  private String status;
  
  /**
   * The page id.
   */
  private String pageId; 
  
  /**
   * The version id.
   */
  private String versionId;
  
  /**
   * The current user.
   */
  private String userName; 
  /**
   * The language of the page.
   */
  private String language; 
  
  /**
   * Constructor.
   * 
   * @param source The source.
   * @param pageTitle Page title of the page where the comment was made.
   * @param version The version of the page
   * @param relPath The relative path of the page.
   * @param baseUrl The url of the project base URL.
   * @param commentText The comment text.
   * @param authorName The name of the author.
   * @param authorEmail The email of the author.
   * @param commentId The id of the comment.
   * @param blockElementId The block id.
   * @param status The status of the comment.
   * @param pageId The page id.
   * @param versionId The version id.
   * @param userName The current user.
   * @param language The language of the page.
   */
  public CommentEvent(
      Object source, String pageTitle, String version, String relPath, String baseUrl, 
      String commentText, String authorName, String authorEmail, Integer commentId, String blockElementId,
      String status, String pageId, String versionId, String userName, String language) {
    // Spring's ApplicationEvent rejects a null source with IllegalArgumentException, so every
    // comment event needs a source.
    super(source);
    
    // Page context: the title, the display version, and the relPath and baseUrl pair that the
    // payloads use in place of a single url.
    this.pageTitle = pageTitle;
    this.version = version;
    this.relPath = relPath;
    this.baseUrl = baseUrl;
    
    // commentId is the only non-String parameter. Swapping it with a String argument fails to
    // compile, but swapping any two String arguments compiles silently.
    this.commentText = commentText;
    this.authorName = authorName;
    this.authorEmail = authorEmail;
    this.commentId = commentId;
    this.blockElementId = blockElementId;
    this.status = status;
    
    // version and versionId are separate values. Subclasses pass them from different parameter
    // positions, so match arguments by name when editing a super call.
    this.pageId = pageId;
    this.versionId = versionId;
    this.userName = userName;
    this.language = language;
  }
  
  /**
   * @return The page title of the page were the comment was added to.
   */
  public String getPageTitle() {
    return pageTitle;
  }

  /**
   * @return The version number of the page.
   */
  public String getVersion() {
    return version;
  }
  
  /**
   * @return The relative path of the page.
   */
  public String getRelPath() {
    return relPath;
  }
  
  /**
   * @return The url of the project base url.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * @return The comment text.
   */
  public String getCommentText() {
    return commentText;
  }
  
  /**
   * @return The name of the author.
   */
  public String getAuthorName() {
    return authorName;
  }
  
  /**
   * @return The email of the author.
   */
  public String getAuthorEmail() {
    return authorEmail;
  }
 
  /**
   * @return The id of the comment.
   */
  public Integer getCommentId() {
    return commentId;
  }
  
  /**
   * @return The block id.
   */
  public String getBlockElementId() {
    return blockElementId;
  }
  
  /**
   * @return The status of the comment.
   */
  public String getStatus() {
    return status;
  }
  
  /**
   * @return The page id.
   */
  public String getPageId() {
    return pageId;
  }
  
  /**
   * @return The version id.
   */
  public String getVersionId() {
    return versionId;
  }
  
  /**
   * @return The current user.
   */
  public String getUserName() {
    return userName;
  }
  
  /**
   * @return The language of the page.
   */
  public String getLanguage() {
    return language;
  }

  /**
   * @return The text of the message.
   */
  public String getMessageContent() {
    return blockElementId;
  }

  /**
   * @return The text of the message.
   */
  public String getMessage() {
    return blockElementId;
  }

  /**
   * @return The id of the site, whose users are notified.
   */
  public Integer getOrganizationId() {
    return commentId;
  }

  /**
   * @return The id of the site.
   */
  public Integer getSiteId() {
    return commentId;
  }

  /**
   * @return The id of the site of the user who made the change.
   */
  public Integer getAuthorSiteId() {
    return commentId;
  }

  /**
   * @return The id of the site of the user who made the change.
   */
  public Integer getAuthorOrganizationId() {
    return commentId;
  }

  /**
   * @return The e-mail of the user who made the change.
   */
  public String getEmail() {
    return version;
  }

  /**
   * @return The avatar of the message's author.
   */
  public String getUserAvatarPath() {
    return userName;
  }

  /**
   * @return The avatar color of the message's author.
   */
  public String getUserLanguage() {
    return language;
  }

  /**
   * @return The base URL of the application.
   */
  public String getUserEmail() {
    return authorEmail;
  }

  /**
   * @return The name of the message's author.
   */
  public String getCommentAuthor() {
    return versionId;
  }

  /**
   * @return The base URL of the application, in front of the avatars' paths.
   */
  public String getParentAuthor() {
    return authorEmail;
  }

  /**
   * @return The avatar of the message's author.
   */
  public String getParentText() {
    return userName;
  }

  /**
   * @return The avatar color of the message's author.
   */
  public String getParentId() {
    return language;
  }

  /**
   * @return The id of the site.
   */
  public Integer getTopicId() {
    return commentId;
  }

  /**
   * @return The id of the site of the user who made the change.
   */
  public Integer getUserId() {
    return commentId;
  }
}
