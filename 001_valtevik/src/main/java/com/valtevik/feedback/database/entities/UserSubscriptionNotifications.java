/*
 * Records when a notification of a given type was last recorded for a user. The composite key
 * allows at most one row per user and type, so saving again with the same key overwrites date.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

@Entity(name = "user_subscription_notifications")
public class UserSubscriptionNotifications {

  @EmbeddedId
  private UserSubscriptionNotificationsId id;

  /**
   * Compared with a subscription's endDate by the native query in UserSubscriptionRepository, so
   * it must use the same unit.
   */
  private Long date;

  public void setId(UserSubscriptionNotificationsId id) {
    this.id = id;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public UserSubscriptionNotificationsId getId() {
    return id;
  }

  public Long getDate() {
    return date;
  }

  public UserSubscriptionNotifications() {
    super();
  }

  public UserSubscriptionNotifications(UserSubscriptionNotificationsId id,
      Long date) {
    super();
    this.id = id;
    this.date = date;
  }
}
