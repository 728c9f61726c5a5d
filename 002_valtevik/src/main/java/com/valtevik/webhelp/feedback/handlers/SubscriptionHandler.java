/*
 * Maps a version lifecycle event (added, deleted or edited) to its notification. convert first
 * gathers the data all three kinds share: the current user and their organization, the version's
 * base URL strings, the site and version settings links, and a text summary of the older-versions
 * option. It then picks the notification class by event kind. The sender name and email come from
 * the current user, not from the event. An edit notification also needs the changelog, which only
 * VersionChangelogEvent carries.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.event.VersionChangelogEvent;
import com.valtevik.webhelp.feedback.event.VersionEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.events.PageEvent;
import com.valtevik.webhelp.feedback.events.VersionAddedEvent;
import com.valtevik.webhelp.feedback.events.VersionDeletedEvent;
import com.valtevik.webhelp.feedback.events.VersionEditedEvent;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubscriptionHandler implements EventMapper<VersionEvent> {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(SubscriptionHandler.class);
  
  /**
   * The user service.
   */
  @Autowired
  private CurrentUserProviderImpl userService;
  
  /**
   * Creates a version notification event based on the given info.
   * 
   * @param event the base event providing the info.
   * 
   * @return the notification event, or null if the event type is not handled.
   */
  @Override
  public FeedbackEvent convert(VersionEvent event) {
    EventKind eventKind = event.getType();
    Version version = event.getVersion();
    PageEvent versionEvent = null;
    
    User user = userService.getCurrentUser();
    // Only the URL strings of the version's BaseUrl entities are kept, in stream order.
    List<String> baseUrls = version.getBaseURLs().stream()
        .map(BaseUrl::getUrl)
        .collect(Collectors.toList());
    String organizationId = user.getOrganization().getOrganizationId();
    // Both links are built from the same site id, request URI and organization id, and the version
    // link adds the version id. The deleted notification is given only the site link.
    String siteSettingsUrl = FeedbackUrls.buildSiteSettingsUrl(version.getSite().getSiteId(), 
        event.getUri(), organizationId);
    String versionSettingsUrl = FeedbackUrls.buildVersionSettingsUrl(version.getSite().getSiteId(), 
        version.getVersionId(), event.getUri(), 
        organizationId);
    // This is computed before the switch, even for kinds that end up unhandled.
    String olderVersions = describeOlderVersions(version);
    
    switch (eventKind) {
      case VERSION_ADDED:
        versionEvent = new VersionAddedEvent(eventKind, version.getSite().getName(), 
            event.getUri(), version.getSite().getSiteId(), user.getName(), user.getEmail(), 
            organizationId, siteSettingsUrl, version.getVersion(), baseUrls, 
            versionSettingsUrl, olderVersions);
      break;
      case VERSION_DELETED:
        versionEvent = new VersionDeletedEvent(eventKind, version.getSite().getName(), 
            event.getUri(), version.getSite().getSiteId(), user.getName(), user.getEmail(), 
            organizationId, siteSettingsUrl, version.getVersion(), baseUrls, 
            olderVersions);
      break;
      case VERSION_EDITED:
        // A VERSION_EDITED event of any other class leaves versionEvent null, since it has no
        // changelog to report.
        if (event instanceof VersionChangelogEvent) {
          versionEvent = new VersionEditedEvent(eventKind, version.getSite().getName(), 
              event.getUri(), version.getSite().getSiteId(), user.getName(), user.getEmail(), 
              organizationId, siteSettingsUrl, ((VersionChangelogEvent) event).getChangelog(), baseUrls, 
              versionSettingsUrl, version.getVersion(), olderVersions);
        }
      break;
      // Unknown kinds are logged and the method returns null, so callers must cope with a missing
      // notification.
      default:
        if (logger.isErrorEnabled()) {
          logger.error("No event matches for the given event source");
        }
      break;
    }
    
    return versionEvent;
  }
  
  /**
   * Builds and returns a minimalistic description for the "include older versions" option. 
   * 
   * @param version The version to inspect.
   * @return a minimal description of the "include older versions" option.
   */
  private static String describeOlderVersions(Version version) {
    // Yields one of three texts: "Disabled" when older versions are off, "All versions" when all
    // are shown, and otherwise "Starting with " plus the minimum visible version. For example, a
    // minimum of 3.1 gives "Starting with 3.1". allVersions is read only when olderVersions is
    // true.
    String msg = null;
    if (version.getOlderVersions()) {
      if (version.getAllVersions()) {
        msg = "All versions";
      } else {
        msg = ("Starting with " + version.getMinVisibleVersion());
      }
    } else {
      msg = "Disabled";
    }

    return msg;
  }
}
