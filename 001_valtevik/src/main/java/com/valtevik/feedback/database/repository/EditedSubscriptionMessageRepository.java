package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.EditedSubscriptionMessage;
import com.valtevik.feedback.database.entities.EditedSubscriptionMessageId;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * This interface is used to load and edit the edited subscription messages.
 *
 */
@Repository
public interface EditedSubscriptionMessageRepository extends CrudRepository<EditedSubscriptionMessage, EditedSubscriptionMessageId>{
  
  /**
   * Find all edited messages for a specified subscription
   * 
   * @param subscriptionId   The id of the subscription.
   * @return                 a list with all messages edited for this specific subscription.
   */
  List<EditedSubscriptionMessage> findByIdSubscriptionId(Integer subscriptionId);
  
  /**
   * Delete all edited messages for a specified subscription
   * 
   * @param subscriptionId   The id of the subscription.
   */
  void deleteByIdSubscriptionId(Integer subscriptionId);
}
