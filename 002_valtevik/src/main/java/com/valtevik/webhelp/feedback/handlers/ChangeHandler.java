package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.event.SiteEvent;
import com.valtevik.webhelp.feedback.event.SiteLinkEvent;
import com.valtevik.webhelp.feedback.event.SiteTextEvent;
import com.valtevik.webhelp.feedback.event.SiteUsersEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.events.MessageDetailsEvent;
import com.valtevik.webhelp.feedback.events.SiteDeletedEvent;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.events.SiteTransferOwnershipEvent;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler for events generated when site changes occurred.
 * 
 */
@Component
public class ChangeHandler implements EventMapper<SiteEvent> {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(ChangeHandler.class);
  
  /**
   * The user service.
   */
  @Autowired
  private CurrentUserProviderImpl userService;
  
  /**
   * Creates a site notification event based on the given info.
   * 
   * @param event the base event providing the info.
   * 
   */
  @Override
  public FeedbackEvent convert(SiteEvent event) {
    // The kind selects the branch, but the event must also be the matching subclass. A kind whose
    // subclass does not match leaves the result null without logging.
    EventKind eventKind = event.getType();
    FeedbackEvent result = null;
    
    // Only the three site kinds are handled. Any other kind is logged and yields null.
    switch (eventKind) {
      case SITE_EDITED:
        if (event instanceof SiteTextEvent) {
          result = siteEditedNotification((SiteTextEvent) event);
        }
      break;
      case SITE_DELETED:
        if (event instanceof SiteUsersEvent) {
          result = siteDeletedNotification((SiteUsersEvent) event);
        }
      break;
      case SITE_TRANSFER_OWNERSHIP:
        if(event instanceof SiteLinkEvent) {
          result = transferOwnershipNotification((SiteLinkEvent) event);
        }
        break;
      default:
        if (logger.isErrorEnabled()) {
          logger.error("No event matches for the given event source");
        }
      break;
    }

    // May be null. Callers must handle a missing notification.
    return result;
  }

  /**
   * 
   * Composes the event with the given parameters for the type site transfer ownership.
   * 
   * @param linkEvent The event providing the data for the notification, if it's the case.
   * 
   * @return the event
   */
  private FeedbackEvent transferOwnershipNotification(SiteLinkEvent linkEvent) {
    // The acting user's organization, not data carried on the event, supplies the organization id.
    EventKind type = linkEvent.getType();
    String siteName = linkEvent.getSite().getName();
    Integer siteId = linkEvent.getSite().getSiteId(); 
    String pageUrl = linkEvent.getPageUrl();
    String pageTitle = linkEvent.getPageTitle();
    String pageId = linkEvent.getPageId();
    String baseUrl = linkEvent.getUri();
    EventType category = EventType.SITE_TRANSFER_OWNERSHIP;
    
    // Requires a current user with an organization. Both are dereferenced without a check.
    User user = userService.getCurrentUser();
    String organizationId = user.getOrganization().getOrganizationId();
    
    return new SiteTransferOwnershipEvent(type,
        siteName, siteId, pageUrl, pageTitle, pageId, organizationId, baseUrl, category);
  }

  /**
   * 
   * Composes the event with the given parameters for the type site deletion.
   * 
   * @param usersEvent The event providing the data for the notification, if it's the case.
   * 
   * @return the event
   */
  private MessageDetailsEvent siteDeletedNotification(SiteUsersEvent usersEvent) {
    // The current user is reported as the one who deleted the site. Their name and email go into
    // the message.
    User user = userService.getCurrentUser();
    EventKind type = usersEvent.getType();
    Site site = usersEvent.getSite();
    String organizationId = user.getOrganization().getOrganizationId();
    String siteSettingsUrl = FeedbackUrls.buildSiteSettingsUrl(site.getSiteId(),
        usersEvent.getUri(), organizationId);
    // The recipients come from the event as given, passed through unchanged.
    Set users = usersEvent.getUsers();
    return new SiteDeletedEvent(type, site.getName(), site.getDescription(), 
        usersEvent.getUri(), site.getSiteId(), user.getName(), user.getEmail(), 
        organizationId, siteSettingsUrl, users);
  }

  /**
   * 
   * Composes the event with the given parameters for the type site edit.
   * 
   * @param textEvent The event providing the data for the notification, if it's the case.
   * 
   * @return the event
   */
  private MessageDetailsEvent siteEditedNotification(SiteTextEvent textEvent) {
    User user = userService.getCurrentUser();
    EventKind type = textEvent.getType();
    Site site = textEvent.getSite();
    // The moderation value must be non-empty, or substring(0, 1) throws.
    String siteCommentModeration = site.getCommentsModeration();
    // Only the first letter is capitalized; for example "pre" becomes "Pre". A fixed locale keeps
    // the case mapping independent of the server's default locale.
    String commentsModeration = siteCommentModeration.substring(0, 1)
        .toUpperCase(Locale.UK).concat(siteCommentModeration.substring(1));
    // The flag is shown to readers as "Yes" or "No" rather than true or false.
    String siteAllowAnonymous = site.getAllowAnonymous() ? "Yes" : "No";
    String changedText = textEvent.getText();
    String organizationId = user.getOrganization().getOrganizationId();
    String siteSettingsUrl = FeedbackUrls.buildSiteSettingsUrl(site.getSiteId(),
        textEvent.getUri(), organizationId);
    return new SiteEditedEvent(type, changedText, site.getDescription(), 
        textEvent.getUri(), site.getSiteId(), user.getName(), user.getEmail(), 
        organizationId, siteSettingsUrl, commentsModeration, siteAllowAnonymous, 
        site.getName());
  }
}
