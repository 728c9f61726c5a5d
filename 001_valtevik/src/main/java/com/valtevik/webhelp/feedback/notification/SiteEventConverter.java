/*
 * Converts site events into notifications for three changes: a site edited, deleted, or
 * transferred to another owner. handle dispatches on the event's EventType2 and also requires the
 * matching event subclass. Each converter reads the current user from the injected provider and
 * takes the organization id from that user's organization. Edited and deleted notifications get a
 * source URL built by EventUrlBuilder, while the transfer notification takes its URLs straight
 * from the event. Any unmatched type or subclass yields null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.event.SiteCommentEvent;
import com.valtevik.webhelp.feedback.event.SiteDetailsEvent;
import com.valtevik.webhelp.feedback.event.SiteEvent;
import com.valtevik.webhelp.feedback.event.SiteUsersEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.EventUrlBuilder;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.SiteDeletedEvent;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.events.SiteNotification;
import com.valtevik.webhelp.feedback.events.SiteTransferEvent;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Site events converter.
 */
@Component
public class SiteEventConverter implements EventHandler<SiteEvent> {
  
  /**
   * Used only for the unmatched-type error in handle.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SiteEventConverter.class);
  
  /**
   * The user provider info.
   */
  @Autowired
  private CurrentUserProviderImpl userProvider;
  
  @Override
  public Notification handle(SiteEvent event) {
    
    EventType2 eventType = event.getType();
    Notification commentEvent = null;

    // A type that matches a case but arrives as the wrong subclass leaves commentEvent null
    // without logging; only types outside the three cases reach the error log.
    switch (eventType) {

      case SITE_EDITED:
        
        if ((event instanceof SiteCommentEvent)) {
          commentEvent = convertSiteEdited((SiteCommentEvent)event);
        }
        
        break;

      case SITE_DELETED:
        
        if ((event instanceof SiteUsersEvent)) {
          commentEvent = convertSiteDeleted((SiteUsersEvent)event);
        }
        
        break;
        
      case SITE_TRANSFER_OWNERSHIP:

        if ((event instanceof SiteDetailsEvent)) {
          commentEvent = convertOwnershipTransfer((SiteDetailsEvent)event);
        }
        
        break;

      default:
        if(LOGGER.isErrorEnabled()) {
          LOGGER.error("No event matches for the given event source");
        }
    }

    return commentEvent;

  }

  /**
   * Converts the site transfer ownership event.
   * @param event The site transfer ownership event.
   * @return The site transfer ownership event.
   */
  private Notification convertOwnershipTransfer(SiteDetailsEvent event) {
    EventType2 eventType = event.getType();
    String siteName = event.getSite().getName();
    Integer siteId = event.getSite().getSiteId();
    // The source URL comes from the event's second URL, not from EventUrlBuilder; the event title
    // becomes whName and its description otherOrg.
    String eventSourceUrl = event.getUrl2();
    String whName = event.getTitle();
    String otherOrg = event.getDescription();
    String url = event.getUrl();
    // The notification receives both the event's EventType2 and this fixed EventType constant.
    EventType evType = EventType.SITE_TRANSFER_OWNERSHIP;
    // The current user and its organization must be non-null, since the organization id is read
    // from them when the notification is built.
    User currentUser = this.userProvider.getCurrentUser();
    
    Notification ownershipTransferEvent = new SiteTransferEvent(eventType, siteName, siteId, eventSourceUrl, whName, otherOrg, currentUser.getOrganization().getOrganizationId(), url, evType);
    return ownershipTransferEvent;
  
  }
  
  /**
   * Converts the site deleted event.
   * @param event The site deleted event.
   * @return The site deleted event.
   */
  private SiteNotification convertSiteDeleted(SiteUsersEvent event) {
    
    User currentUser = this.userProvider.getCurrentUser();
    
    EventType2 eventType = event.getType();
    Site site = event.getSite();
    String organizationId = currentUser.getOrganization().getOrganizationId();
    // The source URL combines the site id, the event URL and the current user's organization id.
    String eventSourceUrl = EventUrlBuilder.buildSiteUrl(site.getSiteId(), event.getUrl(), organizationId);
    
    // The event's user set is passed through unchanged as otherOrg.
    Set  otherOrg = event.getUsers();
          
    SiteNotification deletedEvent = new SiteDeletedEvent(eventType, site.getName(), site.getDescription(), event.getUrl(), site.getSiteId(), currentUser.getName(), currentUser.getEmail(), organizationId, eventSourceUrl, otherOrg);

    return deletedEvent;
    
  }

  /**
   * Converts the site edited event.
   * @param event The site edited event.
   * @return The site edited event.
   */
  private SiteNotification convertSiteEdited(SiteCommentEvent event) {

    User currentUser = this.userProvider.getCurrentUser();
    EventType2 eventType = event.getType();
    Site site = event.getSite();

    // commentsModeration must be non-null and non-empty, because substring(0,1) needs at least one
    // character.
    String commentsModeration = site.getCommentsModeration();
    // Only the first letter is upper-cased, with a fixed locale so the result does not depend on
    // the JVM default; for example, a value "manual" becomes "Manual".
    String capitalizedLetter = commentsModeration.substring(0,1).toUpperCase(Locale.UK);
    
    String moderation = capitalizedLetter + commentsModeration.substring(1);
    String allowAnonymous = site.getAllowAnonymous() ? "Yes" : "No";

    String comment = event.getComment();
    String organizationId = currentUser.getOrganization().getOrganizationId();
    String eventSourceUrl = EventUrlBuilder.buildSiteUrl(site.getSiteId(), event.getUrl(), organizationId);

    // The event's comment fills the slot where convertSiteDeleted passes the site name, and the
    // site name goes last here.
    SiteNotification editedEvent = new SiteEditedEvent(eventType, comment, site.getDescription(), event.getUrl(), site.getSiteId(), currentUser.getName(), currentUser.getEmail(), organizationId, eventSourceUrl, moderation, allowAnonymous, site.getName());

    return editedEvent;

  }
}
