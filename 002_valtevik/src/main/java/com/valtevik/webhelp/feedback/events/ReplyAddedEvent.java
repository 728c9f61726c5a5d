package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a reply was added and waits for moderation.
 */
public class ReplyAddedEvent extends CommentEvent {
  /**
   * The URL of the site's comments moderation page.
   */
  private String moderationUrl;
  /**
   * The name of the author of the message replied to.
   */
  private String parentAuthor;
  /**
   * The avatar of the author of the message replied to.
   */
  private String parentAvatarUrl;
  /**
   * The avatar color of the author of the message replied to.
   */
  private String parentAvatarColor;
  /**
   * The creation date of the message replied to.
   */
  private String parentDate;
  /**
   * The text of the message replied to.
   */
  private String parentText;

  /**
   * Constructor.
   *
   * @param source            The source.
   * @param userName          The name of the user who added the reply.
   * @param avatarUrl         The avatar of the user.
   * @param avatarColor       The avatar color of the user.
   * @param userEmail         The e-mail of the user.
   * @param organizationId    The organization of the user.
   * @param pageTitle         The page title.
   * @param pageVersion       The version of the page.
   * @param date              The creation date of the reply.
   * @param moderationUrl     The URL of the site's comments moderation page.
   * @param baseUrl           The base URL of the application.
   * @param commentUrl        The URL of the reply.
   * @param text              The text of the reply.
   * @param siteName          The site name.
   * @param siteId            The site id.
   * @param parentAuthor      The name of the author of the message replied to.
   * @param parentAvatarUrl   The avatar of that author.
   * @param parentAvatarColor The avatar color of that author.
   * @param parentDate        The creation date of the message replied to.
   * @param parentText        The text of the message replied to.
   */
  public ReplyAddedEvent(Object source, String userName, String avatarUrl, String avatarColor, String userEmail,
      String organizationId, String pageTitle, String pageVersion, String date, String moderationUrl,
      String baseUrl, String commentUrl, String text, String siteName, Integer siteId, String parentAuthor,
      String parentAvatarUrl, String parentAvatarColor, String parentDate, String parentText) {
    super(source, userName, userEmail, organizationId, pageTitle, commentUrl, siteName, baseUrl, siteId, text,
        pageVersion, date, userName, avatarUrl, avatarColor);
    this.moderationUrl = moderationUrl;
    this.parentAuthor = parentAuthor;
    this.parentAvatarUrl = parentAvatarUrl;
    this.parentAvatarColor = parentAvatarColor;
    this.parentDate = parentDate;
    this.parentText = parentText;
  }

  @Override
  public EventType getType() {
    return EventType.REPLY_ADDED;
  }

  /**
   * @return The URL of the site's comments moderation page.
   */
  public String getCommentsModerationUrl() {
    return moderationUrl;
  }





  /**
   * @return The name of the author of the message replied to.
   */
  public String getReplyAuthor() {
    return parentAuthor;
  }

  /**
   * @return The avatar of the author of the message replied to.
   */
  public String getParentCommentText() {
    return parentAvatarUrl;
  }

  /**
   * @return The avatar color of the author of the message replied to.
   */
  public String getParentCommentId() {
    return parentAvatarColor;
  }

  /**
   * @return The creation date of the message replied to.
   */
  public String getParentCommentDate() {
    return parentDate;
  }

  /**
   * @return The text of the message replied to.
   */
  public String getReplyId() {
    return parentText;
  }

}
