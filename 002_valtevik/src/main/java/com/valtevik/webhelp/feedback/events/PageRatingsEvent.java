package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.List;
import java.util.Set;

/**
 * Digest of the page ratings of a site.
 */
public class PageRatingsEvent extends FeedbackEvent {
  /**
   * The base URL of the application.
   */
  private String baseUrl;
  /**
   * The users notified.
   */
  private Set<Recipient> users;
  /**
   * The site.
   */
  private SiteInfo site;
  /**
   * The question and the options of the page ratings.
   */
  private PageLocation ratingOptions;
  /**
   * The ratings, one per page.
   */
  private List<PageRatingsInfo> ratings;

  /**
   * Constructor.
   *
   * @param source        The source.
   * @param baseUrl       The base URL of the application.
   * @param users         The users notified.
   * @param site          The site.
   * @param ratingOptions The question and the options of the page ratings.
   * @param ratings       The ratings, one per page.
   */
  public PageRatingsEvent(Object source, String baseUrl, Set<Recipient> users, SiteInfo site,
      PageLocation ratingOptions, List<PageRatingsInfo> ratings) {
    super(source);
    this.baseUrl = baseUrl;
    this.users = users;
    this.site = site;
    this.ratingOptions = ratingOptions;
    this.ratings = ratings;
  }

  @Override
  public EventType getType() {
    return EventType.PAGE_RATINGS_EVENT;
  }

  /**
   * @return The base URL of the application.
   */
  public String getTitle() {
    return baseUrl;
  }

  /**
   * @return The users notified.
   */
  public Set<Recipient> getIds() {
    return users;
  }

  /**
   * @return The site.
   */
  public SiteInfo getDetails() {
    return site;
  }

  /**
   * @return The question and the options of the page ratings.
   */
  public PageLocation getRatingOptions() {
    return ratingOptions;
  }

  /**
   * @return The ratings, one per page.
   */
  public List<PageRatingsInfo> getRatings() {
    return ratings;
  }
}
