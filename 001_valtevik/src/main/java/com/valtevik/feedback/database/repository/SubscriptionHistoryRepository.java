/*
 * Spring Data repository for SubscriptionHistory rows, read and deleted by owning subscription id.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.SubscriptionHistory;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for subscription history.
 * 
 *
 */
@Repository
public interface SubscriptionHistoryRepository extends CrudRepository<SubscriptionHistory, Integer> {
  /**
   * Empty list when the subscription has no history.
   */
  List<SubscriptionHistory> findAllBySubscriptionId(Integer subscriptionId);

  void deleteBySubscriptionId(Integer id);

}
