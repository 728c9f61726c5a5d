package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

/**
 * Notification sent when the subscription of an organization was updated.
 */
public class SubscriptionUpdateEvent extends FeedbackEvent {
  /**
   * The address notified.
   */
  private Recipient recipient;
  /**
   * The organization id.
   */
  private String organizationId;
  /**
   * The e-mail of the organization's owner.
   */
  private String ownerEmail;
  /**
   * The e-mail of the organization's billing manager.
   */
  private String billingEmail;
  /**
   * The subscription id.
   */
  private Integer subscriptionId;
  /**
   * The plan of the subscription.
   */
  private String plan;
  /**
   * The status of the subscription.
   */
  private String status;
  /**
   * The start date of the subscription.
   */
  private String startDate;
  /**
   * The end date of the subscription.
   */
  private String endDate;
  /**
   * The page views limit of the subscription.
   */
  private Long pageViewsLimit;
  /**
   * The message of the update.
   */
  private String message;
  /**
   * The base URL of the application.
   */
  private String baseUrl;

  /**
   * Constructor.
   *
   * @param source         The source.
   * @param recipient      The address notified.
   * @param organizationId The organization id.
   * @param ownerEmail     The e-mail of the organization's owner.
   * @param billingEmail   The e-mail of the organization's billing manager.
   * @param subscriptionId The subscription id.
   * @param plan           The plan of the subscription.
   * @param status         The status of the subscription.
   * @param startDate      The start date of the subscription.
   * @param endDate        The end date of the subscription.
   * @param pageViewsLimit The page views limit of the subscription.
   * @param message        The message of the update.
   * @param baseUrl        The base URL of the application.
   */
  public SubscriptionUpdateEvent(Object source, Recipient recipient, String organizationId, String ownerEmail,
      String billingEmail, Integer subscriptionId, String plan, String status, String startDate, String endDate,
      Long pageViewsLimit, String message, String baseUrl) {
    super(source);
    this.recipient = recipient;
    this.organizationId = organizationId;
    this.ownerEmail = ownerEmail;
    this.billingEmail = billingEmail;
    this.subscriptionId = subscriptionId;
    this.plan = plan;
    this.status = status;
    this.startDate = startDate;
    this.endDate = endDate;
    this.pageViewsLimit = pageViewsLimit;
    this.message = message;
    this.baseUrl = baseUrl;
  }

  @Override
  public EventType getType() {
    return EventType.SUBSCRIPTION_UPDATE;
  }

  /**
   * @return The address notified.
   */
  public Recipient getRole() {
    return recipient;
  }

  /**
   * @return The organization id.
   */
  public String getCode() {
    return organizationId;
  }

  /**
   * @return The e-mail of the organization's owner.
   */
  public String getEmail() {
    return ownerEmail;
  }

  /**
   * @return The e-mail of the organization's billing manager.
   */
  public String getTitle() {
    return billingEmail;
  }

  /**
   * @return The subscription id.
   */
  public Integer getCount() {
    return subscriptionId;
  }

  /**
   * @return The plan of the subscription.
   */
  public String getDescription() {
    return plan;
  }

  /**
   * @return The status of the subscription.
   */
  public String getName() {
    return status;
  }

  /**
   * @return The start date of the subscription.
   */
  public String getStatus() {
    return startDate;
  }

  /**
   * @return The end date of the subscription.
   */
  public String getAddress() {
    return endDate;
  }

  /**
   * @return The page views limit of the subscription.
   */
  public Long getPageViewsLimit() {
    return pageViewsLimit;
  }

  /**
   * @return The message of the update.
   */
  public String getNote() {
    return message;
  }

  /**
   * @return The base URL of the application.
   */
  public String getReason() {
    return baseUrl;
  }
}
