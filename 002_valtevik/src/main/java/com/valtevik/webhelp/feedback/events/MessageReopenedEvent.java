package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when a resolved message was reopened.
 */
public class MessageReopenedEvent extends CommentEvent {
  /**
   * The URL of the site's comments moderation page.
   */
  private String moderationUrl;

  /**
   * Constructor.
   *
   * @param source         The source.
   * @param userName       The name of the user who made the change.
   * @param userEmail      The e-mail of that user.
   * @param organizationId The organization of that user.
   * @param pageTitle      The page title.
   * @param commentUrl     The URL of the message.
   * @param siteName       The site name.
   * @param text           The text of the message.
   * @param authorName     The name of the message's author.
   * @param avatarUrl      The avatar of the message's author.
   * @param avatarColor    The avatar color of the message's author.
   * @param baseUrl        The base URL of the application.
   * @param pageVersion    The version of the page.
   * @param date           The creation date of the message.
   * @param siteId         The site id.
   * @param moderationUrl  The URL of the site's comments moderation page.
   */
  public MessageReopenedEvent(Object source, String userName, String userEmail, String organizationId, String pageTitle,
      String commentUrl, String siteName, String text, String authorName, String avatarUrl, String avatarColor,
      String baseUrl, String pageVersion, String date, Integer siteId, String moderationUrl) {
    super(source, userName, userEmail, organizationId, pageTitle, commentUrl, siteName, baseUrl, siteId, text,
        pageVersion, date, authorName, avatarUrl, avatarColor);
    this.moderationUrl = moderationUrl;
  }

  @Override
  public EventType getType() {
    return EventType.MESSAGE_REOPENED;
  }

  /**
   * @return The URL of the site's comments moderation page.
   */
  public String getReopenNote() {
    return moderationUrl;
  }
}
