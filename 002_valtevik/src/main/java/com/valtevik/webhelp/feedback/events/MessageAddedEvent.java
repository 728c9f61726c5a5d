package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a message was added and waits for moderation.
 */
public class MessageAddedEvent extends CommentEvent {
  /**
   * The URL of the site's comments moderation page.
   */
  private String moderationUrl;

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param userName        The name of the user who added the message.
   * @param avatarUrl       The avatar of the user.
   * @param avatarColor     The avatar color of the user.
   * @param userEmail       The e-mail of the user.
   * @param organizationId  The organization of the user.
   * @param pageTitle       The page title.
   * @param pageVersion     The version of the page.
   * @param date            The creation date of the message.
   * @param moderationUrl   The URL of the site's comments moderation page.
   * @param baseUrl         The base URL of the application.
   * @param commentUrl      The URL of the message.
   * @param text            The text of the message.
   * @param siteName        The site name.
   * @param siteId          The site id.
   */
  public MessageAddedEvent(Object source, String userName, String avatarUrl, String avatarColor, String userEmail,
      String organizationId, String pageTitle, String pageVersion, String date, String moderationUrl,
      String baseUrl, String commentUrl, String text, String siteName, Integer siteId) {
    super(source, userName, userEmail, organizationId, pageTitle, commentUrl, siteName, baseUrl, siteId, text,
        pageVersion, date, userName, avatarUrl, avatarColor);
    this.moderationUrl = moderationUrl;
  }

  @Override
  public EventType getType() {
    return EventType.MESSAGE_ADDED;
  }

  /**
   * @return The URL of the site's comments moderation page.
   */
  public String getCommentsModerationUrl() {
    return moderationUrl;
  }
}
