package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

/**
 * Notification sent to a user whose role on a site changed.
 */
public class ResourceEvent extends FeedbackEvent {
  /**
   * The name of the user who changed the role.
   */
  private String userName;
  /**
   * The site name.
   */
  private String siteName;
  /**
   * The user whose role changed.
   */
  private Recipient recipient;
  /**
   * The type of the notification, after the new role.
   */
  private EventType eventType;
  /**
   * The URL of the site's comments.
   */
  private String commentsUrl;
  /**
   * The base URL of the application.
   */
  private String baseUrl;

  /**
   * Constructor.
   *
   * @param source      The source.
   * @param userName    The name of the user who changed the role.
   * @param siteName    The site name.
   * @param recipient   The user whose role changed.
   * @param message     The message of the change.
   * @param eventType   The type of the notification, after the new role.
   * @param commentsUrl The URL of the site's comments.
   * @param baseUrl     The base URL of the application.
   */
  public ResourceEvent(Object source, String userName, String siteName, Recipient recipient, String message,
      EventType eventType, String commentsUrl, String baseUrl) {
    super(source);
    this.userName = userName;
    this.siteName = siteName;
    this.recipient = recipient;
    this.eventType = eventType;
    this.commentsUrl = commentsUrl;
    this.baseUrl = baseUrl;
  }

  @Override
  public EventType getType() {
    return eventType;
  }

  /**
   * @return The site name.
   */
  public String getValue() {
    return siteName;
  }

  /**
   * @return The name of the user who changed the role.
   */
  public String getKey() {
    return userName;
  }

  /**
   * @return The URL of the site's comments.
   */
  public String getExtra() {
    return commentsUrl;
  }

  /**
   * @return The base URL of the application.
   */
  public String getLabel() {
    return baseUrl;
  }

  /**
   * @return The user whose role changed.
   */
  public Recipient getRecipient() {
    return recipient;
  }
}
