/*
 * JPA entity holding one organization's subscription: its plan and status stored as enum names,
 * start and end as Long values, and a flag for whether the owner was notified. Lombok generates
 * the accessors, toString and both constructors. The organization is reached through the
 * organizationId join column. Two inverse one-to-one children are persisted, merged and removed
 * together with the subscription.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Entity(name = "organization_subscriptions")
public class OrganizationSubscription {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  
  /**
   * Only MERGE cascades here, so merging a subscription merges the linked organization, but
   * persisting or removing the subscription leaves the organization row untouched.
   */
  @OneToOne(cascade = CascadeType.MERGE)
  @JoinColumn(name = "organizationId", referencedColumnName = "id")
  private Organization organization;

  /**
   * Stored as the constant's name, so renaming a SubscriptionPlan constant breaks rows already
   * saved, while reordering the constants does not.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionPlan plan;

  private Long startDate;

  @Enumerated(EnumType.STRING)
  private SubscriptionPlanStatus status;

  private Long endDate;

  private boolean ownerNotified;

  /**
   * Inverse side: the foreign key lives in the child's organizationSubscription field, so that
   * field must point back at this subscription for the link to be written.
   */
  @OneToOne(cascade = CascadeType.ALL, mappedBy = "organizationSubscription")
  private CorporateSubscriptionPageViews corporateValues;

  @OneToOne(cascade = CascadeType.ALL, mappedBy = "organizationSubscription")
  private AvangateSubscription avangateSubscriptionDetails;
}
