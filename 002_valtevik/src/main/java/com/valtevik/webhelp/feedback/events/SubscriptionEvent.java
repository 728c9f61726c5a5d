package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Notification about the subscription of an organization, sent to its owner and billing managers.
 */
public abstract class SubscriptionEvent extends FeedbackEvent {
  /**
   * The members notified.
   */
  private List<SubscriptionMember> members;
  /**
   * The URL of the subscription page.
   */
  private String subscriptionUrl;
  /**
   * The base URL of the application.
   */
  private String baseUrl;

  /**
   * Constructor.
   *
   * @param source          The source.
   * @param members         The members notified.
   * @param subscriptionUrl The URL of the subscription page.
   * @param baseUrl         The base URL of the application.
   */
  protected SubscriptionEvent(Object source, List<SubscriptionMember> members, String subscriptionUrl,
      String baseUrl) {
    super(source);
    this.members = members;
    this.subscriptionUrl = subscriptionUrl;
    this.baseUrl = baseUrl;
  }

  /**
   * @return The members notified.
   */
  public List<SubscriptionMember> getMembers() {
    return members;
  }

  /**
   * @return The members notified.
   */
  public List<SubscriptionMember> getItems() {
    return members;
  }

  /**
   * @return The URL of the subscription page.
   */
  public String getSubscriptionPage() {
    return subscriptionUrl;
  }

  /**
   * @return The URL of the subscription page.
   */
  public String getTitle() {
    return subscriptionUrl;
  }

  /**
   * @return The base URL of the application.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * @return The base URL of the application.
   */
  public String getUrl() {
    return baseUrl;
  }

  /**
   * @return The base URL of the application, in front of the logo's path.
   */
  public String getLogoPath() {
    return baseUrl;
  }
}
