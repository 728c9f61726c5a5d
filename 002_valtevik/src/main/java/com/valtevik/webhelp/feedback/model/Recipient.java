package com.valtevik.webhelp.feedback.model;

import java.util.Objects;

/**
 * The recipient of a notification e-mail: the user id (<code>null</code> for an address that
 * belongs to no user) and the e-mail address.
 */
public class Recipient {
  /**
   * The user id.
   */
  private Integer userId;
  /**
   * The e-mail address.
   */
  private String email;

  /**
   * Constructor of a recipient whose id and address are set afterwards.
   */
  public Recipient() {
  }

  /**
   * Constructor.
   *
   * @param userId The user id.
   * @param email  The e-mail address.
   */
  public Recipient(Integer userId, String email) {
    this.userId = userId;
    this.email = email;
  }

  /**
   * @return The user id.
   */
  public Integer getUserId() {
    return userId;
  }

  /**
   * @return The user id.
   */
  public Integer getId() {
    return userId;
  }

  /**
   * @param userId The user id.
   */
  public void setId(Integer userId) {
    this.userId = userId;
  }

  /**
   * @return The e-mail address.
   */
  public String getEmail() {
    return email;
  }

  /**
   * @param email The e-mail address.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Recipient)) {
      return false;
    }
    Recipient other = (Recipient) o;
    return Objects.equals(userId, other.userId) && Objects.equals(email, other.email);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userId, email);
  }

  @Override
  public String toString() {
    return "Recipient{userId=" + userId + ", email='" + email + "'}";
  }
}
