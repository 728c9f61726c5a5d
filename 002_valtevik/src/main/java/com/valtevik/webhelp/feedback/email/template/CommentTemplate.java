package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.CommentEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Email template implementation for comment events.
 */
public class CommentTemplate {
  /**
   * Replace the value with "null, when avatar image is null
   */
  private static final String NULL_VALUE = "null";

  /**
   * Prefix to identify internal URL
   */
  private static final String AVATAR_PATH = "/avatar";

  /**
   * Property value to show the HTML table cell
   */
  private static final String TABLE_CELL = "table-cell";

  /**
   * Property value to don't show the HTML table cell
   */
  private static final String NONE = "none";

  /**
   * Email template used to build HTML content.
   */
  private UnsubscribeLinkBuilder commonTemplate;


  /**
   * Create a new instance.
   * 
   * @param commonTemplate Email template used to build HTML content.
  **/
  public CommentTemplate(UnsubscribeLinkBuilder commonTemplate) {
    this.commonTemplate = commonTemplate;
  }

  /**
   * Prepare template parameters for comment events.
   * 
   * @param commentEvent comment notification event.
   * @param recipientId recipient user identifier.
   * @param hasAnswerThread if this is an answer thread or a comment
   * @return map of template parameters to use in FreeMarker.
   * @throws TokenGenerationException if the token used in the unsubscribe link cannot be generated.
   */
  public Map<String, Object> buildParams(
      CommentEvent commentEvent, 
      Integer      recipientId,
      boolean      hasAnswerThread)
      throws TokenGenerationException {
    
    // For an answer thread the event type is replaced by OWNER_REPLY, so the unsubscribe link
    // targets owner replies instead of the event's own type. The returned map is filled further
    // below, so it must be mutable.
    Map<String, Object> commentParams = commonTemplate.unsubscribeParams(
        commentEvent.getAuthorEmail(), 
        commentEvent.getCommentId(), 
        hasAnswerThread ? EventType.OWNER_REPLY : commentEvent.getType(), 
        recipientId);
    
    commentParams.put("topicURL", commentEvent.getCommentText());
    commentParams.put("siteName", commentEvent.getAuthorName());
    // Only "pageTitle" is set here; see putPageTitle for the fallback when the event has no title.
    putPageTitle(commentEvent, commentParams);
    commentParams.put("commentOwner", commentEvent.getVersionId());
    commentParams.put("authorName", commentEvent.getPageTitle());
    commentParams.put("version", commentEvent.getStatus());
    commentParams.put("date", commentEvent.getPageId());
    
    return commentParams;
  }

  /**
   * Prepare template parameters for comment events.
   * 
   * @param commentEvent comment notification event.
   * @param recipientId recipient user identifier.
   * @return map of template parameters to use in FreeMarker.
   * @throws TokenGenerationException if the token used in the unsubscribe link cannot be generated.
   */
  public Map<String, Object> buildParams(CommentEvent commentEvent, Integer recipientId) 
      throws TokenGenerationException {
    // A plain comment is not an answer thread, so the event's own type is used in the unsubscribe
    // link.
    return buildParams(commentEvent, recipientId, false);
  }

  /**
   * Prepare template parameters for site name and page title.
   * 
   * @param commentEvent comment notification event.
   * @return map of template parameters website name and page title.
   */
  public Map<String, Object> buildSiteParams(CommentEvent commentEvent) {
    // Holds only the site name and page title. No unsubscribe token is made, so this method throws
    // no TokenGenerationException.
    Map<String, Object> params = new HashMap<>();

    params.put("siteName", commentEvent.getAuthorName());
    putPageTitle(commentEvent, params);

    return params;
  }
  
  /**
   * Generate a set of avatar parameters to be used in FreeMarker.
   * @param userName user name of the comment owner
   * @param appBaseUrl app base url
   * @param dbPic picture stored in database, an internal avatar path or a URL.
   * @param avatarColor avatar color
   * @return a map containing avatar params.
   */
  public Map<String, String> avatarParams(String userName, String appBaseUrl, String dbPic, String avatarColor) {
    Map<String, String> avatarParams = new HashMap<>();
    
    // Both branches put the same five keys, so the template can read all of them. Unused keys hold
    // the text "null", and the two display keys switch between the image cell and the initials
    // cell.
    if (dbPic != null) {
      // Paths starting with "/avatar" are served by the application and get the base URL in front,
      // e.g. base "x" and "/avatar/7" give "x/avatar/7". Any other value is used as a complete
      // URL.
      if (dbPic.startsWith(AVATAR_PATH)) {
        avatarParams.put("avatarURL", appBaseUrl + dbPic);
      } else {
        avatarParams.put("avatarURL", dbPic);
      }
      avatarParams.put("avatarInitials", NULL_VALUE);
      avatarParams.put("avatarColor", NULL_VALUE);
      avatarParams.put("displayImage", TABLE_CELL);
      avatarParams.put("displayText", NONE);
    } else {
      avatarParams.put("avatarURL", NULL_VALUE);
      avatarParams.put("avatarInitials", TemplateUtils.initials(userName));
      avatarParams.put("avatarColor", avatarColor);
      avatarParams.put("displayText", TABLE_CELL);
      avatarParams.put("displayImage", NONE);
    }
    
    return avatarParams;
  }
  
  /**
   * Generate a set of parent avatar parameters to be used in FreeMarker.
   * @param userName user name of the comment owner
   * @param appBaseUrl app base url
   * @param dbPic picture stored in database, an internal avatar path or a URL.
   * @param avatarColor avatar color
   * @return a map containing avatar params.
   */
  public Map<String, String> parentAvatarParams(String userName, String appBaseUrl, String dbPic, String avatarColor) {
    // Same rules as avatarParams, but every key carries the parent prefix, so both maps can be
    // merged into one model without overwriting each other.
    Map<String, String> avatarParams = new HashMap<>();
    
    if (dbPic != null) {
      if (dbPic.startsWith(AVATAR_PATH)) {
        avatarParams.put("parentAvatarURL", appBaseUrl + dbPic);
      } else {
        avatarParams.put("parentAvatarURL", dbPic);
      }
      avatarParams.put("parentAvatarInitials", NULL_VALUE);
      avatarParams.put("parentAvatarColor", NULL_VALUE);
      avatarParams.put("displayParentImage", TABLE_CELL);
      avatarParams.put("displayParentText", NONE);
    } else {
      avatarParams.put("parentAvatarURL", NULL_VALUE);
      avatarParams.put("parentAvatarInitials", TemplateUtils.initials(userName));
      avatarParams.put("parentAvatarColor", avatarColor);
      avatarParams.put("displayParentImage", NONE);
      avatarParams.put("displayParentText", TABLE_CELL);
    }
    
    return avatarParams;
  }
  

  /**
   * Set the pageTitle in parameter map.
   * 
   * @param commentEvent comment notification event.
   * @param params parameter map.
   */
  private static void putPageTitle(CommentEvent commentEvent, Map<String, Object> params) {
    // A title from the event is HTML-unescaped, e.g. "A &amp; B" becomes "A & B".
    if (commentEvent.getBaseUrl() != null) {
      params.put("pageTitle", StringEscapeUtils.unescapeHtml4(commentEvent.getBaseUrl()));
    } else {
      // Without a title, the path of the URL stored as comment text is used, e.g. a URL with path
      // /docs/a.html gives "/docs/a.html"; the query is dropped. If the text is not a valid URL,
      // the title stays empty.
      String fileName = "";
      try {
        fileName = new URL(commentEvent.getCommentText()).getPath();
      } catch (MalformedURLException e) {
        // Path unavailable
      }
      params.put("pageTitle", fileName);
    }
  }
  
}
