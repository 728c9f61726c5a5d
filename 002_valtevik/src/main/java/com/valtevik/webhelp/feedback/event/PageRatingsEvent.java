package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.site.PositiveNegativePageRatingDTO;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Holds a site, a page and its ratings, plus the users to inform.
 */
public class PageRatingsEvent extends FeedbackEvent {

  /**
   * <p><code>site</code> field.</p>
   */
  private Site site;

  /**
   * <p><code>users</code> field.</p>
   */
  private Set<Recipient> users;

  private List<PositiveNegativePageRatingDTO> ratings;

  private String pageUrl;
  private String pageTitle;

  /**
   * @param kind      The event type.
   * @param uri       The docs host URI.
   * @param site      The site.
   * @param pageUrl   The page URL.
   * @param users     The users to be informed.
   * @param ratings   The site ratings.
   * @param pageTitle The page title.
   */
  public PageRatingsEvent(EventKind kind, String uri, Site site, String pageUrl, Set<Recipient> users,
      List<PositiveNegativePageRatingDTO> ratings, String pageTitle) {
    super(kind, uri);
    this.site = site;
    this.pageTitle = pageTitle;
    // Both collections are wrapped in read-only views, so the caller's own later changes still
    // show through. Null ratings or users make the constructor throw NullPointerException.
    this.ratings = Collections.unmodifiableList(ratings);
    this.users = Collections.unmodifiableSet(users);
    this.pageUrl = pageUrl;
  }

  /**
   * @return the site.
   */
  public Site getSite() {
    return site;
  }

  public Set<Recipient> getUsers() {
    return users;
  }

  public List<PositiveNegativePageRatingDTO> getRatings() {
    return ratings;
  }

  public String getPageUrl() {
    return pageUrl;
  }
  
  public String getPageTitle() {
    return pageTitle;
  }
}
