/*
 * The JPA static metamodel for the subscription entity, with one static attribute per persistent
 * field, used to refer to those fields in type-safe Criteria queries.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AvangateSubscription.class)
public class AvangateSubscription_ {

  /**
   * The persistence provider assigns these at startup, hence volatile; they stay null until then,
   * and each name must match a field of the entity.
   */
  public static volatile SingularAttribute<AvangateSubscription, Integer> id;
  public static volatile SingularAttribute<AvangateSubscription, OrganizationSubscription> organizationSubscription;
  public static volatile SingularAttribute<AvangateSubscription, Boolean> isAutoRenewEnabled;
  public static volatile SingularAttribute<AvangateSubscription, String> customerReference;
  public static volatile SingularAttribute<AvangateSubscription, String> subscriptionReference;
  public static volatile SingularAttribute<AvangateSubscription, String> productReference;
  public static volatile SingularAttribute<AvangateSubscription, String> orderReference;
  public static volatile SingularAttribute<AvangateSubscription, AvangateSubscriptionStatus> entryStatus;

}
