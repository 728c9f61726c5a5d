/*
 * Builds a page-ratings notification from a site ratings event. handle casts the event to
 * SiteRatingsEvent and copies each rating DTO into a PageRating2. It gathers site and page details
 * into a MemberInfo and fills the question and answer texts, using defaults where the site leaves
 * them null. All of this, with the event's users and URL, goes into a PageRatingsEvent.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.event.BaseEvent;
import com.valtevik.webhelp.feedback.event.SiteRatingsEvent;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.MemberInfo;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.PageRating2;
import com.valtevik.webhelp.feedback.events.PageRatingTexts;
import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.site.PositiveNegativePageRatingDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Converter for page ratings events.
 */
@Component
public class PageRatingsConverter implements EventHandler<BaseEvent> {
  
  /**
   * Converts a page rating event.
   * 
   * @param event The page rating event.
   * @return The page ratings notification.
   */
  @Override
  public Notification handle(BaseEvent event) {

    // The type is read from the base event and passed on unchanged; this handler does not branch
    // on it.
    EventType2 eventType =  event.getType();
    
    // Only SiteRatingsEvent instances are accepted; any other BaseEvent fails here with a
    // ClassCastException.
    SiteRatingsEvent ratingEvent = (SiteRatingsEvent)event;
    Set users = ratingEvent.getUsers();

    List rtgs = ratingEvent.getRatings();
    List ratings = new ArrayList<>();
    // One PageRating2 is created per DTO, in list order, so an empty ratings list yields an empty
    // list, not null.
    for(PositiveNegativePageRatingDTO rtg: (List<PositiveNegativePageRatingDTO>) rtgs) {
      ratings.add(new PageRating2(rtg.getPageTitle(), rtg.getPage(), rtg.getDefaultBaseUrl(), rtg.getVersion(), rtg.getVersionId(), rtg.getPositiveRatingValue(), rtg.getNegativeRatingValue(), rtg.getFeedbackMessagesNumber(), rtg.getSitePageId()));
    }
    
    MemberInfo memberInfo = new MemberInfo(((SiteRatingsEvent)event).getSite().getSiteId(), ((SiteRatingsEvent)event).getSite().getName(), ((SiteRatingsEvent)event).getPageTitle(), ((SiteRatingsEvent)event).getPageUrl());
    

    
    String ptq = ((SiteRatingsEvent)event).getSite().getPageRatingsQuestionText();
    String pqpo = ((SiteRatingsEvent)event).getSite().getPageRatingsPositiveOptionText();
    String pqno = ((SiteRatingsEvent)event).getSite().getPageRatingsNegativeOptionText();
    
    // Only a null text is replaced by its default; any other value, blank included, is kept as the
    // site set it.
    if(ptq == null) {
      ptq = "Was this page helpful?";
    }
    
    if(pqpo == null) {
      pqpo = "Yes";
    }
    
    if(pqno == null) {
      pqno = "No";
    }
    
    
    PageRatingTexts ptn = new PageRatingTexts(ptq, pqpo, pqno);
    
    
    
    Notification siteEvent = new PageRatingsEvent(eventType, event.getUrl(), users, memberInfo, ptn, ratings);
    
    return siteEvent;
  }
}
