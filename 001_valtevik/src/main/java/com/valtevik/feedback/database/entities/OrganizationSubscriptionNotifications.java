/*
 * JPA entity storing a Long date under a composite key of organization and notification type, so
 * each organization gets at most one row per type.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity(name = "organization_subscription_notifications")
public class OrganizationSubscriptionNotifications {
  @EmbeddedId
  private OrganizationSubscriptionNotificationsId id;
  private Long date;

}
