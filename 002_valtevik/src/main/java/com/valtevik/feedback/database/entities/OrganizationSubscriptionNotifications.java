package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents a notification related to an organization's subscription.
 * It includes details such as the notification type, the associated organization,
 * and the date of the notification.
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Entity(name = "organization_subscription_notifications")
public class OrganizationSubscriptionNotifications {
  
  /**
   * The key is organization plus notification type, so there is at most one row per type for each
   * organization.
   */
  @EmbeddedId
  private OrganizationSubscriptionNotificationsId id;
  
  private Long date;
}
