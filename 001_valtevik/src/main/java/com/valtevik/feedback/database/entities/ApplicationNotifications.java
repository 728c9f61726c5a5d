/*
 * JPA entity for the application_release_notifications table. Each row holds a user id, two
 * Boolean notification flags and a long date. The id is generated by an identity column, so the
 * four-argument constructor leaves it null for new rows, while the five-argument one sets it
 * explicitly. JPA uses the no-argument constructor when it loads rows.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "application_release_notifications")
public class ApplicationNotifications {

  /**
   * The database assigns this value on insert, so it is null until the entity is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * This is a plain id value, not a mapped relation, so no join or foreign-key check is made
   * through JPA.
   */
  private Integer userId;

  /**
   * Both flags are Boolean objects and can be null, unlike the primitive date.
   */
  private Boolean releaseNotifications;
  
  private Boolean eventsNotifications;

  /**
   * As a primitive long, this is 0 on any object created without a date.
   */
  private long date;

  public ApplicationNotifications(Integer userId, Boolean releaseNotifications,
      Boolean eventsNotifications, long date) {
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

  public ApplicationNotifications(Integer id, Integer userId, Boolean releaseNotifications,
      Boolean eventsNotifications,  long date) {
    super();
    this.id = id;
    this.userId = userId;
    this.releaseNotifications = releaseNotifications;
    this.eventsNotifications = eventsNotifications;
    this.date = date;
  }
}
