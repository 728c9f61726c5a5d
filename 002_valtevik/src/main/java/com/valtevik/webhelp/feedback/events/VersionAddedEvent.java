package com.valtevik.webhelp.feedback.events;

import java.util.List;

/**
 * Event sent when a version was added to a site.
 */
public class VersionAddedEvent extends PageEvent {
  /**
   * The URL of the version settings.
   */
  private String versionSettingsUrl;

  /**
   * Constructor.
   *
   * @param source             The source.
   * @param siteName           The site name.
   * @param baseUrl            The base URL of the application.
   * @param siteId             The site id.
   * @param userName           The name of the user who added the version.
   * @param userEmail          The e-mail of that user.
   * @param organizationId     The organization of that user.
   * @param siteSettingsUrl    The URL of the site settings.
   * @param version            The version.
   * @param baseUrls           The base URLs of the version.
   * @param versionSettingsUrl The URL of the version settings.
   * @param olderVersions      The older versions whose comments the version shows.
   */
  public VersionAddedEvent(Object source, String siteName, String baseUrl, Integer siteId, String userName,
      String userEmail, String organizationId, String siteSettingsUrl, String version, List<String> baseUrls,
      String versionSettingsUrl, String olderVersions) {
    super(source, siteName, baseUrl, siteId, userName, userEmail, organizationId, siteSettingsUrl, version, baseUrls,
        olderVersions);
    this.versionSettingsUrl = versionSettingsUrl;
  }

  @Override
  public EventType getType() {
    return EventType.VERSION_ADDED;
  }

  /**
   * @return The URL of the version settings.
   */
  public String getId() {
    return versionSettingsUrl;
  }
}
