/*
 * Static JPA metamodel for OrganizationSubscription, with one typed attribute handle per entity
 * field so Criteria queries avoid string field names. The persistence provider fills these static
 * fields when it initializes, so they are null before that.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OrganizationSubscription.class)
public class OrganizationSubscription_ {
  /**
   * volatile makes the values the provider writes at startup visible to other threads that read
   * them.
   */
  public static volatile SingularAttribute<OrganizationSubscription, Integer> id;
  public static volatile SingularAttribute<OrganizationSubscription, Organization> organization;
  public static volatile SingularAttribute<OrganizationSubscription, SubscriptionPlan> plan;
  public static volatile SingularAttribute<OrganizationSubscription, Long> startDate;
  public static volatile SingularAttribute<OrganizationSubscription, SubscriptionPlanStatus> status;
  public static volatile SingularAttribute<OrganizationSubscription, Long> endDate;
  /**
   * Boxed Boolean even though the entity field is a primitive boolean, because metamodel
   * attributes use the wrapper type.
   */
  public static volatile SingularAttribute<OrganizationSubscription, Boolean> ownerNotified;
  public static volatile SingularAttribute<OrganizationSubscription, CorporateSubscriptionPageViews> corporateValues;
  public static volatile SingularAttribute<OrganizationSubscription, AvangateSubscription> avangateSubscriptionDetails;
}
