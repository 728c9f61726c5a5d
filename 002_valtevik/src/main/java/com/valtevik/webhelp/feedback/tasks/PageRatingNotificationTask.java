/*
 * Periodically walks every organization and each of its sites. For a site with no page-rating
 * notification record at a cutoff one day back, it collects recipients for the page-ratings event
 * and the site's positive and negative ratings, then sends them as one event. run drives the loops
 * and sendPageRatingNotification builds the event with a site-settings URL.
 * sendPageRatingNotification then saves a notification record for the site and hands the event to
 * the dispatcher. Both the lookup and the save go through PageRatingService with the site id and
 * the same cutoff timestamp.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.event.PageRatingsEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.PageRatingService;
import com.valtevik.webhelp.feedback.site.PositiveNegativePageRatingDTO;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PageRatingNotificationTask implements Runnable {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(PageRatingNotificationTask.class);

  @Autowired
  private EventHandler notificationDispatcher;

  @Autowired
  private FeedbackSettings configuration;

  @Autowired
  private PageRatingService pageRatingService;

  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private SiteServiceImpl siteService;

  @Autowired
  private UserRepository userRepository;
  
  @Override
  public void run() {
    Iterable<Organization> organizations = organizationService.getOrganizations(false);
    for (Organization organization : organizations) {
      Iterable<Site> sites = siteService.getSitesPaged(organization.getId(), false);
  
      for (Site site : sites) {
        boolean sendNotification = true;
        // Cutoff one day back: 24*60*60*1000 = 86,400,000 ms, which still fits in int arithmetic
        // before being subtracted from the long clock value; it is recomputed for every site.
        long neededTimeStamp = DateUtils.currentTimeMillis() - 24*60*60*1000;
        // The content of the returned Optional is never read; only whether a record exists for
        // this site and cutoff decides the outcome.
        Optional<?> optionalPageRatingNotification = pageRatingService.findNotification(
            site.getSiteId(), neededTimeStamp);
        // Only send notification if there aren't any sent in the past 24 hours
        if (optionalPageRatingNotification.isPresent()) {
          sendNotification = false;
        }
        if (sendNotification) {
          // An empty recipient set ends work for the site before any ratings are fetched, so no
          // record is saved for it.
          Set<Recipient> recipients = userRepository.findUsersByOrganizationAndRole(site.getSiteId(), EventType.PAGE_RATINGS_EVENT);
          
          if(!recipients.isEmpty()) {
            List<PositiveNegativePageRatingDTO> positiveNegativePageRatingDTOList = pageRatingService.getPositiveNegativeRatings(site.getSiteId());
            // Null and empty rating lists are both treated as nothing to report, and no
            // notification record is saved in that case.
            if (positiveNegativePageRatingDTOList != null && !positiveNegativePageRatingDTOList.isEmpty()) {
              sendPageRatingNotification(EventKind.PAGE_RATINGS_EVENT, site, recipients, positiveNegativePageRatingDTOList, neededTimeStamp);
            }
          }
        }
      }
    }
  }

  private void sendPageRatingNotification(EventKind eventKind, Site site, Set<Recipient> author, List<PositiveNegativePageRatingDTO> positiveNegativePageRatingDTOList, long neededTimeStamp) {
    Optional<Organization> organization = organizationService.getOrganizationById(site.getOrganizationId());
    // Stays null when the site's organization id resolves to no organization; null is then passed
    // on to both the URL builder and the event.
    String organizationId = null;
    if(organization.isPresent()) {
      organizationId = organization.get().getOrganizationId();
    }
    String url = FeedbackUrls.buildSiteSettingsUrl(site.getSiteId(), configuration.getServerHostUrl(), organizationId);
    PageRatingsEvent pageRatingsEvent = new PageRatingsEvent(eventKind, configuration.getServerHostUrl(), site, url, author, positiveNegativePageRatingDTOList, organizationId);
    // The record is saved with the cutoff timestamp passed in from run, not the current time. It
    // is saved before handle is called, so an exception thrown by the dispatcher still leaves the
    // record in place.
    pageRatingService.saveNotification(site.getSiteId(), neededTimeStamp);
    notificationDispatcher.handle(pageRatingsEvent);
  }
}
