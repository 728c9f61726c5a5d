package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.feedback.database.entities.SubscriptionHistory;
import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.repository.SubscriptionHistoryRepository;
import com.valtevik.webhelp.feedback.util.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("cloud")
public class SubscriptionHistoryService {

  @Autowired
  private SubscriptionHistoryRepository historyRepository;

  /**
   * Create and save a subscription history item. 
   * 
   * @param subscriptionId The subscription id.
   * @param plan The subscription plan that was updated.
   * @param action The action.
   * @param customPageViews In case the subscription is "Corporate 12", a custom pageviews number.
   * @param salesDescription The sales description, if any.
   * @return The saved history item.
   */
  public SubscriptionHistory recordHistory(Integer subscriptionId, SubscriptionPlan plan, SubscriptionHistoryAction action, Long customPageViews, String salesDescription) {
    // One row is saved per call. A null custom page views or sales description is skipped, so the
    // entity keeps its default for that field.
    SubscriptionHistory newHistoryRecord = new SubscriptionHistory();

    newHistoryRecord.setSubscriptionId(subscriptionId);
    newHistoryRecord.setPlanName(plan);
    newHistoryRecord.setActionType(action);
    // The change date is the server time at the call, not a date taken from the subscription.
    newHistoryRecord.setChangeDate(DateUtils.currentTimeMillis());
    
    if (customPageViews != null) {
      newHistoryRecord.setCustomPageViews(customPageViews);
    }
    
    if (salesDescription != null) {
      newHistoryRecord.setSalesDescription(salesDescription);
    }

    return historyRepository.save(newHistoryRecord);
  }
}
