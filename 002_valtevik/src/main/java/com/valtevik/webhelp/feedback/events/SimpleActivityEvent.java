package com.valtevik.webhelp.feedback.events;

/**
 * Notification about a user's own account, such as a registration.
 */
public class SimpleActivityEvent extends ThreadEvent {

  /**
   * Constructor.
   *
   * @param source            The source.
   * @param name              The name of the user.
   * @param email             The e-mail of the user.
   * @param userId            The user id.
   * @param organizationId    The organization of the user.
   * @param confirmationToken The confirmation token sent to the user.
   * @param baseUrl           The base URL of the application.
   * @param eventType         The type of the notification.
   */
  public SimpleActivityEvent(Object source, String name, String email, Integer userId, String organizationId,
      String confirmationToken, String baseUrl, EventType eventType) {
    super(source, name, email, userId, organizationId, confirmationToken, baseUrl, eventType);
  }

  /**
   * @return The name of the user.
   */
  public String getUserName() {
    return getSubject();
  }
}
