/*
 * Maps one subscription period of a user: the plan, the start and end values, and a status. It
 * links one-to-one to corporate page-view settings and to Avangate billing details.
 * UserSubscriptionRepository picks a user's current row by latest startDate or by status. It also
 * selects rows whose endDate falls in a window when sending expiry notifications. The JPA provider
 * fills the UserSubscription_ metamodel from these fields for criteria queries.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

@Entity(name = "user_subscriptions")
public class UserSubscription {

  /**
   * IDENTITY leaves id generation to the database column, so id stays null until the entity is
   * saved.
   */
  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  /**
   * A plain column, not a relation, so the native queries join it to users.userId and
   * user_subscription_notifications.userId by hand. A user can have several rows, and the
   * repository tells them apart by startDate and status.
   */
  private Integer userId;

  /**
   * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable.
   * The native notification query also compares this column with a plain string.
   */
  @Enumerated(EnumType.STRING)
  private SubscriptionPlan plan;

  /**
   * Raw numbers with no unit fixed here. The repository range queries and the endDate minus
   * notification-date arithmetic only make sense if every writer uses the same unit.
   */
  private Long startDate;

  @Enumerated(EnumType.STRING)
  private SubscriptionPlanStatus status;

  private Long endDate;

  /**
   * mappedBy means the related entity's userSubscription field owns the foreign key, so setting
   * only this side does not link them. CascadeType.ALL carries persist, merge and remove on this
   * row to the linked row.
   */
  @OneToOne(cascade = CascadeType.ALL, mappedBy = "userSubscription")
  private CorporateSubscriptionPageViews corporateValues;

  @OneToOne(cascade = CascadeType.ALL, mappedBy = "userSubscription")
  private AvangateSubscription avangateSubscriptionDetails;

  public void setId(Integer id) {
    this.id = id;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public void setPlan(SubscriptionPlan plan) {
    this.plan = plan;
  }

  public void setStartDate(Long startDate) {
    this.startDate = startDate;
  }

  public void setStatus(SubscriptionPlanStatus status) {
    this.status = status;
  }

  public void setEndDate(Long endDate) {
    this.endDate = endDate;
  }

  public void setCorporateValues(
      CorporateSubscriptionPageViews corporateValues) {
    this.corporateValues = corporateValues;
  }

  public void setAvangateSubscriptionDetails(
      AvangateSubscription avangateSubscriptionDetails) {
    this.avangateSubscriptionDetails = avangateSubscriptionDetails;
  }

  public Integer getId() {
    return id;
  }

  public Integer getUserId() {
    return userId;
  }

  public SubscriptionPlan getPlan() {
    return plan;
  }

  public Long getStartDate() {
    return startDate;
  }

  public SubscriptionPlanStatus getStatus() {
    return status;
  }

  public Long getEndDate() {
    return endDate;
  }

  public CorporateSubscriptionPageViews getCorporateValues() {
    return corporateValues;
  }

  public AvangateSubscription getAvangateSubscriptionDetails() {
    return avangateSubscriptionDetails;
  }

  public UserSubscription() {
    super();
  }

  /**
   * Passing a non-null id makes a save merge into the existing row with that id instead of
   * inserting.
   */
  public UserSubscription(Integer id, Integer userId, SubscriptionPlan plan,
      Long startDate, SubscriptionPlanStatus status, Long endDate,
      CorporateSubscriptionPageViews corporateValues,
      AvangateSubscription avangateSubscriptionDetails) {
    super();
    this.id = id;
    this.userId = userId;
    this.plan = plan;
    this.startDate = startDate;
    this.status = status;
    this.endDate = endDate;
    this.corporateValues = corporateValues;
    this.avangateSubscriptionDetails = avangateSubscriptionDetails;
  }

  /**
   * Builds its text through the getters, so it includes the toString output of both related
   * entities.
   */
  @Override
  public String toString() {
    return "UserSubscription(id=" + this.getId() + ", userId="
        + this.getUserId() + ", plan=" + this.getPlan() + ", startDate="
        + this.getStartDate() + ", status=" + this.getStatus() + ", endDate="
        + this.getEndDate() + ", corporateValues=" + this.getCorporateValues()
        + ", avangateSubscriptionDetails="
        + this.getAvangateSubscriptionDetails() + ")";
  }
}
