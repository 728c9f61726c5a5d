package com.valtevik.webhelp.feedback.events;

/**
 * Information about a subscription member.
 * 
 * <pre>
 * "typeOfEvent":"type of event",
 * "members": [
 *        {
 *            "name": "...", 
 *            "email": "...",
 *            "seats": 2,
 *            "role" : "sublicence-admin"
 *        },
 *        ...
 * ]
 * </pre>
 * 
 */
public class SubscriptionMember {
  
  /**
   * The number of seats.
   */
  private int seats;
  
  /**
   * The name.
   */
  private String name;
  
  /**
   * The email.
   */
  private String email;
  
  /**
   * The role.
   */
  private String role;
  
  /**
   * No setters, so values are fixed after construction. seats is a primitive, so every member has
   * a count, zero included. role is free text such as "user".
   */
  public SubscriptionMember(int seats, String name, String email, String role) {
    this.seats = seats;
    this.name = name;
    this.email = email;
    this.role = role;
  }
  
  public int getSeats() {
    return seats;
  }
  
  public String getName() {
    return name;
  }
  
  public String getEmail() {
    return email;
  }
  
  public String getRole() {
    return role;
  }
}
