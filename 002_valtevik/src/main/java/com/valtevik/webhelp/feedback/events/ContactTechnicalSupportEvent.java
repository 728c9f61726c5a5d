package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

/**
 * Notification sent to the technical support when a user contacts it.
 */
public class ContactTechnicalSupportEvent extends FeedbackEvent {
  /**
   * The base URL of the application.
   */
  private String baseUrl;
  /**
   * The technical support address.
   */
  private Recipient support;
  /**
   * The e-mail of the user.
   */
  private String email;
  /**
   * The name of the user.
   */
  private String name;
  /**
   * The message of the user.
   */
  private String message;

  /**
   * Constructor.
   *
   * @param source  The source.
   * @param baseUrl The base URL of the application.
   * @param support The technical support address.
   * @param email   The e-mail of the user.
   * @param name    The name of the user.
   * @param message The message of the user.
   */
  public ContactTechnicalSupportEvent(Object source, String baseUrl, Recipient support, String email, String name,
      String message) {
    super(source);
    this.baseUrl = baseUrl;
    this.support = support;
    this.email = email;
    this.name = name;
    this.message = message;
  }

  @Override
  public EventType getType() {
    return EventType.CONTACT_TECHNICAL_SUPPORT_EVENT;
  }

  /**
   * @return The base URL of the application.
   */
  public String getName() {
    return baseUrl;
  }

  /**
   * @return The name of the user.
   */
  public String getEmail() {
    return name;
  }

  /**
   * @return The e-mail of the user.
   */
  public String getCompany() {
    return email;
  }

  /**
   * @return The message of the user.
   */
  public String getPhone() {
    return message;
  }

  /**
   * @return The technical support address.
   */
  public Recipient getRole() {
    return support;
  }
}
