/*
 * Composite primary key for UserSubscriptionNotifications, made of a user id and a notification
 * type. Repository methods reach the two fields as IdUserId and IdNotificationType. Equality and
 * hashing are value-based over both fields, so two separately built keys with equal parts find the
 * same row.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;

import java.io.Serializable;

import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

@Embeddable
public class UserSubscriptionNotificationsId implements Serializable {

  /**
   * Embeddable ids must be Serializable. This constant pins the serialized form's version.
   */
  private static final long serialVersionUID = 248535582238968442L;

  private Integer userId;

  /**
   * Stored by constant name. Matching in queries depends on the enum names staying stable.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionNotificationsType notificationType;

  public Integer getUserId() {
    return userId;
  }

  public SubscriptionNotificationsType getNotificationType() {
    return notificationType;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public void setNotificationType(
      SubscriptionNotificationsType notificationType) {
    this.notificationType = notificationType;
  }

  /**
   * Compares both fields and treats two nulls as equal. It also asks the other object's canEqual,
   * so a subclass that overrides canEqual can refuse equality and keep the relation symmetric.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof UserSubscriptionNotificationsId)) return false;
    final UserSubscriptionNotificationsId other = (UserSubscriptionNotificationsId) o;
    if (!other.canEqual(this)) return false;
    final Object this$userId = this.getUserId();
    final Object other$userId = other.getUserId();
    if (this$userId == null ? other$userId != null
            : !this$userId.equals(other$userId)) return false;
    final Object this$notificationType = this.getNotificationType();
    final Object other$notificationType = other.getNotificationType();
    if (this$notificationType == null ? other$notificationType != null
            : !this$notificationType.equals(other$notificationType)) return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof UserSubscriptionNotificationsId;
  }

  /**
   * Mixes both fields with prime 59 and uses 43 for a null field, consistent with equals. For
   * example, userId 7 with a null type gives (1*59+7)*59+43 = 3937.
   */
  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $userId = this.getUserId();
    result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
    final Object $notificationType = this.getNotificationType();
    result = result * PRIME + ($notificationType == null ? 43
            : $notificationType.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "UserSubscriptionNotificationsId(userId=" + this.getUserId()
        + ", notificationType=" + this.getNotificationType() + ")";
  }

  public UserSubscriptionNotificationsId(Integer userId,
      SubscriptionNotificationsType notificationType) {
    this.userId = userId;
    this.notificationType = notificationType;
  }

  /**
   * No-arg constructor for JPA, which instantiates the key and then sets its fields.
   */
  public UserSubscriptionNotificationsId() {
  }

}
