package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AvangateSubscription_;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.OrganizationSubscription_;

import org.springframework.data.jpa.domain.Specification;

/**
 * Specifications for organization subscriptions.
 */
public class OrganizationSubscriptionSpecificationsFactory {

  private OrganizationSubscriptionSpecificationsFactory() {
  }

  /**
   * The subscription whose payment details carry the given order reference.
   *
   * @param orderReference The order reference of the payment provider.
   * @return The specification.
   */
  public static Specification<OrganizationSubscription> hasAvangateOrderReference(String orderReference) {
    return (root, query, builder) -> builder.equal(
        root.join(OrganizationSubscription_.avangateSubscriptionDetails).get(AvangateSubscription_.orderReference),
        orderReference);
  }
}
