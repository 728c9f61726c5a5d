/*
 * Static JPA metamodel for UserSubscription. At startup the persistence provider assigns a
 * SingularAttribute to each static field, and the fields stay null before that. The specifications
 * passed to UserSubscriptionRepository's JpaSpecificationExecutor methods can use them as
 * type-checked attribute references. Field names and types must match the entity's fields.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = UserSubscription.class)
public class UserSubscription_ {
	
	public static volatile SingularAttribute<UserSubscription, Integer> id;
	
	public static volatile SingularAttribute<UserSubscription, Integer> userId;
	
	public static volatile SingularAttribute<UserSubscription, SubscriptionPlan> plan;

	public static volatile SingularAttribute<UserSubscription, Long> startDate;

	public static volatile SingularAttribute<UserSubscription, SubscriptionPlanStatus> status;

	public static volatile SingularAttribute<UserSubscription, Long> endDate;

	public static volatile SingularAttribute<UserSubscription, CorporateSubscriptionPageViews> corporateValues;

	public static volatile SingularAttribute<UserSubscription, AvangateSubscription> avangateSubscriptionDetails;

}
