/*
 * Composite key of organization id and notification type, allowing at most one row per
 * organization for each notification type.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;

import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class OrganizationSubscriptionNotificationsId implements Serializable{
  private static final long serialVersionUID = 248535582238968442L;

  private Integer organizationId;
  
  /**
   * Stored as the constant's name, so reordering the enum leaves existing rows valid but renaming
   * a constant does not.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionNotificationsType notificationType;
}
