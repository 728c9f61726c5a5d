/*
 * Event reporting page ratings for a site to a set of recipients, along with the page title and
 * page URL. It extends BaseEvent directly, not SiteEvent, so it keeps its own site field.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.site.PositiveNegativePageRatingDTO;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SiteRatingsEvent extends BaseEvent {

  private Site site;
  private Set<Recipient> users;
  private List<PositiveNegativePageRatingDTO> ratings;
  private String pageTitle;
  private String pageUrl;

  public SiteRatingsEvent(EventType2 eventType, String url, Site site, String pageTitle, Set<Recipient> users,
      List<PositiveNegativePageRatingDTO> ratings, String pageUrl) {
    super(eventType, url);
    this.site = site;
    // Stored as passed, unlike the inherited url, which keeps only its origin.
    this.pageUrl = pageUrl;
    // Both collections are wrapped as unmodifiable views. Getter callers cannot change them, but
    // later changes to the passed list or set still show through. A null argument throws
    // NullPointerException here.
    this.ratings = Collections.unmodifiableList(ratings);
    this.users = Collections.unmodifiableSet(users);
    this.pageTitle = pageTitle;
  }

  public Site getSite() {
    return site;
  }

  public Set<Recipient> getUsers() {
    return users;
  }

  public List<PositiveNegativePageRatingDTO> getRatings() {
    return ratings;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public String getPageUrl() {
    return pageUrl;
  }

}
