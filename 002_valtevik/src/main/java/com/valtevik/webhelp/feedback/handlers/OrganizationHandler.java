/*
 * Converts a page-ratings event into a notification that carries per-page rating figures and the
 * site's rating prompt. convert copies each rating DTO into a PageRatingsInfo and gathers the site
 * id, name and page URL and title into a SiteInfo. It fills the question and option labels from
 * the site, substituting defaults where the site leaves them unset. The users set from the
 * incoming event is passed through unchanged as the audience.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.PageLocation;
import com.valtevik.webhelp.feedback.events.PageRatingsInfo;
import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.events.SiteInfo;
import com.valtevik.webhelp.feedback.site.PositiveNegativePageRatingDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Handler for page ratings events.
 */
@Component
public class OrganizationHandler implements EventMapper<com.valtevik.webhelp.feedback.event.PageRatingsEvent> {
  /**
   * Creates an event to notify users about the ratings of their pages.
   * 
   * @param event The base event providing the data. 
   */
  @Override
  public FeedbackEvent convert(com.valtevik.webhelp.feedback.event.PageRatingsEvent event) {
    EventKind eventKind = event.getType();
    com.valtevik.webhelp.feedback.event.PageRatingsEvent feedbackEvent = 
        event;
    Set users = feedbackEvent.getUsers();
    List<PositiveNegativePageRatingDTO> pageRatings = feedbackEvent.getRatings();
    List<PageRatingsInfo> pageRatingsDto = new ArrayList<>();
    // One PageRatingsInfo is added per DTO, in list order; an empty ratings list yields an empty
    // list, while a null list would throw a NullPointerException here.
    for (PositiveNegativePageRatingDTO pageRating: pageRatings) {
      pageRatingsDto.add(new PageRatingsInfo(pageRating.getPageTitle(), pageRating.getPage(), 
          pageRating.getDefaultBaseUrl(), pageRating.getVersion(), pageRating.getVersionId(), 
          pageRating.getPositiveRatingValue(), pageRating.getNegativeRatingValue(), 
          pageRating.getFeedbackMessagesNumber(),
          pageRating.getSitePageId()));
    }
    SiteInfo siteInfo = new SiteInfo(feedbackEvent.getSite().getSiteId(), 
        feedbackEvent.getSite().getName(), feedbackEvent.getPageUrl(), feedbackEvent.getPageTitle());
    String pageRatingsQuestionText = feedbackEvent.getSite().getPageRatingsQuestionText();
    String pageRatingsPositiveOptionText = feedbackEvent.getSite().getPageRatingsPositiveOptionText();
    String pageRatingsNegativeOptionText = feedbackEvent.getSite().getPageRatingsNegativeOptionText();
    
    // Only null triggers a default; an empty string set on the site is kept as it is. A site with
    // none of the three texts set shows "Was this page helpful?" with "Yes" and "No".
    pageRatingsQuestionText = (pageRatingsQuestionText == null) ? 
        "Was this page helpful?" : pageRatingsQuestionText;
    pageRatingsPositiveOptionText = (pageRatingsPositiveOptionText == null) ?
        "Yes" : pageRatingsPositiveOptionText;
    pageRatingsNegativeOptionText = (pageRatingsNegativeOptionText == null) ?
        "No" : pageRatingsNegativeOptionText;
    PageLocation pageLocation = new PageLocation(pageRatingsQuestionText, 
        pageRatingsPositiveOptionText, pageRatingsNegativeOptionText);
    // The event kind is copied from the source event rather than fixed here, so the result carries
    // whatever kind the caller set.
    return new PageRatingsEvent(eventKind, feedbackEvent.getUri(), 
        users, siteInfo, pageLocation, pageRatingsDto);
  }
}
