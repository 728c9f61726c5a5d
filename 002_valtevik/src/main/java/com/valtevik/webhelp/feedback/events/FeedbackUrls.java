package com.valtevik.webhelp.feedback.events;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Version;

import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Static helpers that build absolute links from a base URL. The private constructor prevents
 * instances.
 */
public final class FeedbackUrls {
  
  /**
   * Logger for logging.
   */
  private static final Log log = LogFactory.getLog(FeedbackUrls.class);
  
  private static final String SITES_PATH = "/sites/";
  
  private static final String ORGANIZATIONS_PATH = "/organizations/";
  
  /**
   * In this class, only static helper methods should be implemented.
   */
  private FeedbackUrls() {
    // Nothing
  }

  /**
   * Builds the URL of a comment.
   * 
   * @param comment The target comment.
   * 
   * @return The URL of the comment.
   */
  public static String buildCommentUrl(Comment comment) {
    String relPath = comment.getPage().getRelPath();
    // Ensures a single leading slash: "page.html" becomes "/page.html", and an empty path becomes
    // "/".
    if (relPath.isEmpty() || relPath.charAt(0) != '/') {
      relPath = "/" + relPath;
    }
    
    String baseUrl;
    Version version = comment.getPage().getVersion();
    // When several base URLs are flagged as default, the first one in the list wins.
    Optional<BaseUrl> defaultUrl = version.getBaseURLs().stream().filter(BaseUrl::getIsDefault).findFirst();
    if (defaultUrl.isPresent()) {
      baseUrl =  defaultUrl.get().getUrl();
    } else {
      // There should always be a default URL selected.
      if (log.isErrorEnabled()) {
        log.error("Error: There was no default base URL selected.");
      }
      // Falls back to the first base URL. If the version has no base URLs, get(0) throws
      // IndexOutOfBoundsException.
      baseUrl = version.getBaseURLs().get(0).getUrl(); 
    }
    
    if (baseUrl.endsWith("/")) {
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1); 
    }
    
    String pageUrl = UriComponentsBuilder.fromUriString(baseUrl) //
        .path(relPath) //
        .build() //
        .toUriString();

    // The block parameter is added only when the comment has a block id. The id is concatenated as
    // given.
    String dataOfbidParam = "";
    if (comment.getBlockElementId() != null) {
      dataOfbidParam = "&dataOfbid=" + comment.getBlockElementId();
    }
    
    return pageUrl + "?commentId=" + comment.getId() + dataOfbidParam;
  }

  /**
   * Builds the URL of the comments page of a site.
   * 
   * @param projectId    The site id.
   * @param baseUrl      The base URL.
   * @param organization The organization.
   * 
   * @return The URL.
   */
  public static String buildSiteCommentsUrl(Integer projectId, String baseUrl, String organization) {
    return UriComponentsBuilder.fromUriString(baseUrl) //
        .path(ORGANIZATIONS_PATH + organization) //
        .path(SITES_PATH + projectId + "/comments") //
        .build() //
        .toUriString();
  }
  
  /**
   * Builds the URL of the settings page of a site.
   * 
   * @param projectId    The site id.
   * @param baseUrl      The base URL.
   * @param organization The organization.
   * 
   * @return The URL.
   */
  public static String buildSiteSettingsUrl(Integer projectId, String baseUrl, String organization) {
    return UriComponentsBuilder.fromUriString(baseUrl) //
        .path(ORGANIZATIONS_PATH + organization) //
        .path(SITES_PATH + projectId + "/settings") //
        .build() //
        .toUriString();
  }

  /**
   * Builds the URL of the settings page of a site version.
   * 
   * @param projectId    The site id.
   * @param versionId    The version id.
   * @param baseUrl      The base URL.
   * @param organization The organization.
   * 
   * @return The URL.
   */
  public static String buildVersionSettingsUrl(Integer projectId, Integer versionId, String baseUrl,
      String organization) {
    return UriComponentsBuilder.fromUriString(baseUrl) //
        .path(ORGANIZATIONS_PATH + organization) //
        .path(SITES_PATH + projectId + "/versions/" + versionId + "/settings") //
        .build() //
        .toUriString();
  }

  /**
   * Builds the URL of the subscription page of an organization.
   * 
   * @param baseUrl      The base URL.
   * @param organization The organization.
   * 
   * @return The URL.
   */
  public static String buildSubscriptionUrl(String baseUrl, String organization) {
    return UriComponentsBuilder.fromUriString(baseUrl) //
        .path(ORGANIZATIONS_PATH + organization) //
        .path("/subscription") //
        .build() //
        .toUriString();
  }
}
