package com.valtevik.webhelp.feedback.events;

/**
 * Event sent when when someone tries to register with an already registered email. <!DOCTYPE html> <html> <head>
 * <title>User Already Registered Event</title>
 * </head>
 * <body>
 * 
 * <pre>
 * {
 *    "typeOfEvent":"user-already-registered",
 *    "firstName":"A",
 *    "lastName":"A",
 *    "userId":314,
 *    "company":"...",
 *    "phone":"...",
 *    "address":"...",
 *    "userEmail":"...",
 *    "userName":"..."
 * }
 * </pre>
 * 
 * </body> </html>
 */
public class UserAlreadyRegisteredEvent extends ThreadEvent {

  /**
   * The user name.
   */
  private String userName;
  /**
   * The user email.
   */
  private String userEmail;

  /**
   * Constructor.
   * 
   * @param source     The source.
   * @param firstName  The user first name.
   * @param lastName   The user last name.
   * @param userId     The user id.
   * @param company    The user company.
   * @param phone      The user phone.
   * @param address    The user address.
   * @param userEmail  The user email.
   * @param userName   The user name.
   */
  public UserAlreadyRegisteredEvent(Object source, String firstName, String lastName, Integer userId, String company,
      String phone, String address, String userEmail, String userName) {
    // The type is fixed by passing USER_ALREADY_REGISTERED to UserEvent rather than by overriding
    // getType().
    super(source, firstName, lastName, userId, company, phone, address, EventType.USER_ALREADY_REGISTERED);
    // Email and user name are held only by this subclass. The other user details go to UserEvent.
    this.userEmail = userEmail;
    this.userName = userName;
  }

  /**
   * @return The user name.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @return The user email.
   */
  public String getUserEmail() {
    return userEmail;
  }

}
