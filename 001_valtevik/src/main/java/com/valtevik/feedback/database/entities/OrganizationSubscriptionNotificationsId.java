/*
 * Embeddable composite key pairing an organization id with a notification type, which is stored by
 * its constant name.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;

import java.io.Serializable;

import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Embeddable
public class OrganizationSubscriptionNotificationsId implements Serializable {
  private static final long serialVersionUID = 248535582238968442L;
  
  private Integer organizationId;

  @Enumerated(EnumType.STRING)
  private SubscriptionNotificationsType notificationType;
}
