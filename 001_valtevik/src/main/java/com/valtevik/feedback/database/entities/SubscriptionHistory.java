/*
 * Maps a row of subscription_history to a JPA entity that records one change to a subscription:
 * when it happened, which subscription by id, the kind of action, the resulting plan, the custom
 * page-view count and a sales note. actionType and planName are stored as their enum constant
 * names, so reordering either enum leaves stored rows intact, but renaming a constant stops old
 * rows from mapping back to it. Plain getters, setters, two constructors and toString make up the
 * rest.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * The table name comes from the entity name. No equals or hashCode is defined, so two instances
 * compare by reference even when they describe the same row.
 */
@Entity(name = "subscription_history")
public class SubscriptionHistory {
  
  /**
   * The id of the entity.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  
  /**
   * The date of the action.
   */
  private Long changeDate;
  
  /**
   * The id of the subscription.
   */
  private Integer subscriptionId;
  
  /**
   * The type of the action. How did the subscription change?
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionHistoryAction actionType;
  
  /**
   * The new plan name of the subscription.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionPlan planName;

  /**
   * The number of custom page views included in the new plan.
   */
  private Long customPageViews;
  
  /**
   * The description of the change that the sales representative made.
   */
  private String salesDescription;

  /**
   * Null until the database assigns the identity value on insert, unless set by a caller.
   */
  public Integer getId() {
    return id;
  }

  public Long getChangeDate() {
    return changeDate;
  }

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * Read back by matching the stored string against the SubscriptionHistoryAction constant names,
   * through EnumType.STRING.
   */
  public SubscriptionHistoryAction getActionType() {
    return actionType;
  }

  /**
   * Read back by matching the stored string against the SubscriptionPlan constant names, through
   * EnumType.STRING.
   */
  public SubscriptionPlan getPlanName() {
    return planName;
  }

  public Long getCustomPageViews() {
    return customPageViews;
  }

  public String getSalesDescription() {
    return salesDescription;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setChangeDate(Long changeDate) {
    this.changeDate = changeDate;
  }

  public void setSubscriptionId(Integer subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public void setActionType(SubscriptionHistoryAction actionType) {
    this.actionType = actionType;
  }

  public void setPlanName(SubscriptionPlan planName) {
    this.planName = planName;
  }

  public void setCustomPageViews(Long customPageViews) {
    this.customPageViews = customPageViews;
  }
  
  public void setSalesDescription(String salesDescription) {
    this.salesDescription = salesDescription;
  }
  
  
  /**
   * Required by JPA to instantiate rows; it leaves every field null.
   */
  public SubscriptionHistory() {
  }

  /**
   * Takes id as the first argument. With identity generation the database assigns the id on
   * insert, so a row meant for insertion is built with null here.
   */
  public SubscriptionHistory(Integer id, Long changeDate, Integer subscriptionId, SubscriptionHistoryAction actionType,
      SubscriptionPlan planName, 
      Long customPageViews, String salesDescription) {
    super();
    this.id = id;
    this.changeDate = changeDate;
    this.subscriptionId = subscriptionId;
    this.actionType = actionType;
    this.planName = planName;
    this.customPageViews = customPageViews;
    this.salesDescription = salesDescription;
  }

  @Override
  public String toString() {
    // Lists all seven fields through their getters; fields that are null print as "null" through
    // string concatenation.
    return "SubscriptionHistory(id=" + this.getId() + ", changeDate=" + this.getChangeDate() + ", subscriptionId="
        + this.getSubscriptionId() + ", actionType=" + this.getActionType() + ", planName=" + this.getPlanName()
        + ", customPageViews=" + this.getCustomPageViews() + ", salesDescription=" + this.getSalesDescription() + ")";
  }
}
