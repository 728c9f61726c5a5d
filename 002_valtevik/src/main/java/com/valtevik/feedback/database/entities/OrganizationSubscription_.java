/*
 * Static JPA metamodel for OrganizationSubscription; the persistence provider fills these static
 * fields at startup, and Criteria queries use them as typed references to entity attributes.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(OrganizationSubscription.class)
public class OrganizationSubscription_ {
  
  /**
   * Each field is null until the provider initializes it, and its name and type must match the
   * entity field it stands for.
   */
  public static volatile SingularAttribute<OrganizationSubscription, Integer> id;
  public static volatile SingularAttribute<OrganizationSubscription, Organization> organization;
  public static volatile SingularAttribute<OrganizationSubscription, SubscriptionPlan> plan;
  public static volatile SingularAttribute<OrganizationSubscription, Long> startDate;
  public static volatile SingularAttribute<OrganizationSubscription, SubscriptionPlanStatus> status;
  public static volatile SingularAttribute<OrganizationSubscription, Long> endDate;
  /**
   * Declared as Boolean because generic type arguments need the wrapper, though the entity field
   * is a primitive boolean.
   */
  public static volatile SingularAttribute<OrganizationSubscription, Boolean> ownerNotified;
  public static volatile SingularAttribute<OrganizationSubscription, CorporateSubscriptionPageViews> corporateValues;
  public static volatile SingularAttribute<OrganizationSubscription, AvangateSubscription> avangateSubscriptionDetails;
}
