package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.List;

/**
 * Digest of the AI assistant's threads of the sites of a user.
 */
public class AiThreadsEvent extends FeedbackEvent {
  /**
   * The base URL of the application.
   */
  private String baseUrl;
  /**
   * The user notified.
   */
  private Recipient recipient;
  /**
   * The threads, one summary per site.
   */
  private List<AIThreadsInfo> threads;
  /**
   * The organization of the user.
   */
  private String organizationId;
  /**
   * Whether the AI assistant is enabled.
   */
  private Boolean enabled;

  /**
   * Constructor.
   *
   * @param source         The source.
   * @param baseUrl        The base URL of the application.
   * @param recipient      The user notified.
   * @param threads        The threads, one summary per site.
   * @param organizationId The organization of the user.
   * @param enabled        Whether the AI assistant is enabled.
   */
  public AiThreadsEvent(Object source, String baseUrl, Recipient recipient, List<AIThreadsInfo> threads,
      String organizationId, Boolean enabled) {
    super(source);
    this.baseUrl = baseUrl;
    this.recipient = recipient;
    this.threads = threads;
    this.organizationId = organizationId;
    this.enabled = enabled;
  }

  @Override
  public EventType getType() {
    return EventType.AI_THREADS_EVENT;
  }

  /**
   * @return The base URL of the application.
   */
  public String getThreadId() {
    return baseUrl;
  }

  /**
   * @return The organization of the user.
   */
  public String getLastMessage() {
    return organizationId;
  }

  /**
   * @return The threads, one summary per site.
   */
  public List<AIThreadsInfo> getThreads() {
    return threads;
  }

  /**
   * @return Whether the AI assistant is enabled.
   */
  public Boolean isHasMore() {
    return enabled;
  }

  /**
   * @return The user notified.
   */
  public Recipient getOwner() {
    return recipient;
  }
}
