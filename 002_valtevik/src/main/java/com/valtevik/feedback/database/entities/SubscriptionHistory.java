/*
 * A JPA entity for the subscription_history table that records one change to a subscription: when
 * it happened, which subscription it touched, the kind of action, the plan, a custom page-view
 * figure and a sales note. The subscription is referenced by a bare integer id rather than a
 * mapped association, so no join, cascade or existence check happens through this entity. The id
 * is produced by a database identity column, so it stays null until the row is inserted.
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
 * Store information about the changes made to a subscription, such as plan
 * changes, sales-related notes, and so on.
 * 
 */
@Entity(name = "subscription_history")
public class SubscriptionHistory {
  
  public Integer getId() {
    return id;
  }

  /**
   * changeDate is a raw Long; nothing here fixes its unit or epoch, so every writer and reader has
   * to agree on one.
   */
  public Long getChangeDate() {
    return changeDate;
  }

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  public SubscriptionHistoryAction getActionType() {
    return actionType;
  }

  public SubscriptionPlan getPlanName() {
    return planName;
  }

  /**
   * customPageViews is a nullable wrapper, so a row with no custom figure reads back as null
   * rather than zero.
   */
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

  /**
   * actionType and planName are persisted by enum constant name (EnumType.STRING), so renaming a
   * constant in SubscriptionHistoryAction or SubscriptionPlan leaves existing rows unmatched,
   * while reordering constants does no harm.
   */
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
   * JPA needs this no-argument constructor to build instances when loading rows.
   */
  public SubscriptionHistory() {
  }

  /**
   * For a new row pass null as id so the identity column assigns it.
   */
  public SubscriptionHistory(Integer id, Long changeDate, Integer subscriptionId,
      SubscriptionHistoryAction actionType, SubscriptionPlan planName, Long customPageViews, String salesDescription) {
		super();
		this.id = id;
		this.changeDate = changeDate;
		this.subscriptionId = subscriptionId;
		this.actionType = actionType;
		this.planName = planName;
		this.customPageViews = customPageViews;
		this.salesDescription = salesDescription;
	}

	/**
	 * Every field here is a scalar or enum, so building this string loads no further data.
	 */
	@Override
	public String toString() {
		return "SubscriptionHistory(id=" + this.getId() + ", changeDate=" + this.getChangeDate()
				+ ", subscriptionId=" + this.getSubscriptionId() + ", actionType=" + this.getActionType()
				+ ", planName=" + this.getPlanName() + ", customPageViews=" + this.getCustomPageViews()
				+ ", salesDescription=" + this.getSalesDescription() + ")";
	}
	
	/**
	 * Generated by the database identity column on insert.
	 */
	@Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * The time when the change occured.
   */
  private Long changeDate;

  /**
   * The id of the affected subscription.
   */
  private Integer subscriptionId;

  /**
   * The performed action type.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionHistoryAction actionType;

  /*
   * Plan
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionPlan planName;

  /*
   * Custom Views
   */
  private Long customPageViews;

  /*
   * Sales description
   */
  private String salesDescription;

}
