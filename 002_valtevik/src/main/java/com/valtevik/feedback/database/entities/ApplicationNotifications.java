/*
 * A JPA entity that stores, for one user id, two notification flags and a numeric date. The
 * four-argument constructor leaves the id unset, so the database can assign it, while the
 * five-argument form takes an explicit id.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "application_release_notifications")
public class ApplicationNotifications {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  private Integer userId;

  /**
   * Both flags are Boolean wrappers and may be null; a caller that unboxes a null flag into a
   * boolean gets a NullPointerException.
   */
  private Boolean releaseNotifications;

  private Boolean eventsNotifications;

  /**
   * A primitive long, so it reads 0 rather than null when never set, and the no-argument
   * constructor leaves it at 0.
   */
  private long date;

  /**
   * Omits the id so that the identity column supplies it when the row is inserted.
   */
  public ApplicationNotifications(Integer userId, Boolean releaseNotifications, Boolean eventsNotifications, long date) {
    super();
    this.userId = userId;
    this.releaseNotifications = releaseNotifications;
    this.eventsNotifications = eventsNotifications;
    this.date = date;
  }

  public Integer getId() {
    return id;
  }

  public Integer getUserId() {
    return userId;
  }

  public Boolean getReleaseNotifications() {
    return releaseNotifications;
  }

  public Boolean getEventsNotifications() {
    return eventsNotifications;
  }

  public long getDate() {
    return date;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public void setReleaseNotifications(Boolean releaseNotifications) {
    this.releaseNotifications = releaseNotifications;
  }

  public void setEventsNotifications(Boolean eventsNotifications) {
    this.eventsNotifications = eventsNotifications;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public ApplicationNotifications() {
  }

  /**
   * Unlike the four-argument form, this sets the id as well, for building an instance whose key is
   * already known.
   */
  public ApplicationNotifications(Integer id, Integer userId, Boolean releaseNotifications, Boolean eventsNotifications, long date) {
    this.id = id;
    this.userId = userId;
    this.releaseNotifications = releaseNotifications;
    this.eventsNotifications = eventsNotifications;
    this.date = date;
  }
}
