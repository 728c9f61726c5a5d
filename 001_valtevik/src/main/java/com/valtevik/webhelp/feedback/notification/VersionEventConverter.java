/*
 * Converts version events into notifications about a version being added, deleted or edited.
 * handle first gathers what the three notifications share: the current user and organization id,
 * and the version's base URLs as strings. It also builds a site URL, a version URL and a readable
 * summary of which versions are visible. It then picks the notification class by EventType2, and
 * VERSION_EDITED also requires a VersionMessageEvent carrying the edit message. Unmatched types
 * and subclasses yield null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.event.VersionEvent;
import com.valtevik.webhelp.feedback.event.VersionMessageEvent;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.EventUrlBuilder;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.ProjectInfo;
import com.valtevik.webhelp.feedback.events.VersionAddedEvent;
import com.valtevik.webhelp.feedback.events.VersionComment;
import com.valtevik.webhelp.feedback.events.VersionEditedEvent;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Version events converter.
 */
@Component
public class VersionEventConverter implements EventHandler<VersionEvent> {
  
  /**
   * Used only for the unmatched-type error in handle.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(VersionEventConverter.class);
  
  /**
   * The user provider info.
   */
  @Autowired
  private CurrentUserProviderImpl userProvider;
  
  @Override
  public Notification handle(VersionEvent event) {

    EventType2 eventType = event.getType();
    Version version = event.getVersion();
    // The current user and its organization are dereferenced below, so both must be non-null.
    User currentUser = this.userProvider.getCurrentUser();
    // Each BaseUrl is reduced to its URL string, in the order the version returns them.
    List baseUrls = version.getBaseURLs().stream().map(BaseUrl::getUrl).collect(Collectors.toList());

    VersionComment versionComment = null;
    String organizationId = currentUser.getOrganization().getOrganizationId();
    String eventSourceUrl = EventUrlBuilder.buildSiteUrl(version.getSite().getSiteId(), event.getUrl(), organizationId);
    String url = EventUrlBuilder.buildVersionUrl(version.getSite().getSiteId(), version.getVersionId(), event.getUrl(), organizationId);

    // All three notification types carry this summary.
    String visibleVersions = describeVisibleVersions(version);

    switch (eventType) {
      case VERSION_ADDED:
        versionComment = new VersionAddedEvent(eventType, version.getSite().getName(), event.getUrl(), version.getSite().getSiteId(), currentUser.getName(), currentUser.getEmail(), organizationId, eventSourceUrl, version.getVersion(), baseUrls, url, visibleVersions);
        break;

      case VERSION_DELETED:
        // Deletion notifications receive no version URL, only the site source URL.
        versionComment = new ProjectInfo(eventType, version.getSite().getName(), event.getUrl(), version.getSite().getSiteId(), currentUser.getName(), currentUser.getEmail(), organizationId, eventSourceUrl, version.getVersion(), baseUrls, visibleVersions);
        break;

      case VERSION_EDITED:
        // A VERSION_EDITED event of another subclass leaves versionComment null without logging.
        if ((event instanceof VersionMessageEvent)) {
          versionComment = new VersionEditedEvent(eventType, version.getSite().getName(), event.getUrl(), version.getSite().getSiteId(), currentUser.getName(), currentUser.getEmail(), organizationId, eventSourceUrl, ((VersionMessageEvent)event).getMessage(), baseUrls, url, version.getVersion(), visibleVersions);
        }
        break;
        
      default:
        if(LOGGER.isErrorEnabled()) {
          LOGGER.error("No event matches for the given event source");
        }
    }

    return versionComment;

  }
  
  /**
   * Describes in a user-friendly manner the visible versions.
   * @param version The version.
   * @return A description of the visible versions.
   */
  private static String describeVisibleVersions(Version version) {
    String visibleVersions = null;

    // With older versions off the result is "Disabled" whatever the other flag says. With them on
    // and all versions set it is "All versions". Otherwise the minimum visible version is
    // appended, so a minimum of 3.1 gives "Starting with 3.1".
    if (version.getOlderVersions()) {
      if (version.getAllVersions()) {
        visibleVersions = "All versions";
      } else {
        visibleVersions = "Starting with " + version.getMinVisibleVersion();
      }
    } else {
      visibleVersions = "Disabled";
    }
    return visibleVersions;
  }
}
