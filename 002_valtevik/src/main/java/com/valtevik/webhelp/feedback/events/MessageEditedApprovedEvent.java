package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a message was edited and is published without moderation.
 */
public class MessageEditedApprovedEvent extends CommentEvent {
  /**
   * The name of the message's author.
   */
  private String authorName;
  /**
   * The e-mail of the message's author.
   */
  private String authorEmail;

  /**
   * Constructor.
   *
   * @param source         The source.
   * @param userName       The name of the user who edited the message.
   * @param userEmail      The e-mail of that user.
   * @param organizationId The organization of that user.
   * @param pageTitle      The page title.
   * @param pageVersion    The version of the page.
   * @param date           The creation date of the message.
   * @param authorName     The name of the message's author.
   * @param authorEmail    The e-mail of the message's author.
   * @param avatarUrl      The avatar of the message's author.
   * @param avatarColor    The avatar color of the message's author.
   * @param baseUrl        The base URL of the application.
   * @param commentUrl     The URL of the message.
   * @param text           The text of the message.
   * @param siteName       The site name.
   * @param siteId         The site id.
   * @param versionId      The id of the version of the page.
   * @param relPath        The relative path of the page.
   */
  public MessageEditedApprovedEvent(Object source, String userName, String userEmail, String organizationId,
      String pageTitle, String pageVersion, String date, String authorName, String authorEmail, String avatarUrl,
      String avatarColor, String baseUrl, String commentUrl, String text, String siteName, Integer siteId,
      Integer versionId, String relPath) {
    super(source, userName, userEmail, organizationId, pageTitle, commentUrl, siteName, baseUrl, siteId, text,
        pageVersion, date, authorName, avatarUrl, avatarColor);
    this.authorName = authorName;
    this.authorEmail = authorEmail;
  }

  @Override
  public EventType getType() {
    return EventType.MESSAGE_EDITED_APPROVED;
  }

  /**
   * @return The name of the message's author.
   */
  @Override
  public String getUserName() {
    return authorName;
  }

  /**
   * @return The avatar of the message's author.
   */
  @Override
  public String getUserAvatarPath() {
    return super.getUserAvatarPath();
  }

  /**
   * @return The site of the message's author.
   */
  public Integer getApprovedBy() {
    return getSiteId();
  }

  /**
   * @return The e-mail of the message's author.
   */
  public String getApprovedByEmail() {
    return authorEmail;
  }

  /**
   * @return The e-mail of the message's author.
   */
  public String getApprovedText() {
    return authorEmail;
  }
}
