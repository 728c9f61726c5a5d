package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.OrganizationSubscription;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Both lookup and delete are keyed by the owning OrganizationSubscription. Both are derived from
 * the method names, so the entity must keep a field with that name.
 */
@Repository
public interface AvangateSubscriptionRepository extends CrudRepository<AvangateSubscription, Integer> {

  
  /**
   * Find an avangate subscription based on the organization subscription it belongs to.
   * @param organizationSubscription the subscription matched with the avangate subscription.
   * @return the avangate subscription itself.
   */
  public AvangateSubscription findByOrganizationSubscription(OrganizationSubscription organizationSubscription);


  /**
   * Delete an avangate subscription. 
   * @param organizationSubscription the organization subscription whose avangate subscription will be deleted.
   */
  public void deleteByOrganizationSubscription(OrganizationSubscription organizationSubscription);
}
