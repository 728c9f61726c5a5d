package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.Map;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.VersionComment;

/**
 * Common params for describing a comment.
 */
public class VersionCommentParams {
  
  /**
   * Common builder for token parts of a URL pointing to the moderation interface.
   */
  private CommonTemplateModelBuilder messageBuilder;

  /**
   * Constructor.
   * 
   * @param messageBuilder Common builder for token parts of a URL pointing to the moderation interface.
   */
  public VersionCommentParams(CommonTemplateModelBuilder messageBuilder) {
    this.messageBuilder = messageBuilder;
  }

  /**
   * Creates the common parameters describing a comment.
   * 
   * @param messageData Message data.
   * @param userId User id used for generating tokens.
   * 
   * @throws TokenEncodingException 
   */
  public Map<String, Object> createParams(VersionComment messageData, Integer userId) throws TokenEncodingException {
    String appURL = messageData.getApplicationUrl();
    Integer siteId = messageData.getSiteId();
    EventType type = messageData.getEventType();
    
    // Token and URL params come first, and the keys below replace any of the same name.
    Map<String, Object> params = messageBuilder.createParams(appURL, siteId, type, userId);

    params.put("authorName", messageData.getAuthorName());
    params.put("siteName", messageData.getSiteName());
    params.put("version", messageData.getVersion());
    params.put("siteURL", messageData.getSiteUrl());
    // The flag for comments from older versions is passed through as given by the message.
    params.put("commentsFromOlderVersions", messageData.getCommentsFromOlderVersions());
    
    return params;
  }

  /**
   * Creates the common short parameters describing a comment.
   * 
   * @param messageData Message data
   * @return Common short params.
   */
  public Map<String, Object> createSummaryParams(VersionComment messageData) {
    // Summary params need no token, so this method cannot throw TokenEncodingException.
    Map<String, Object> params = new HashMap<>();
    
    // Only the site name and version are included, and no recipient-specific values.
    params.put("siteName", messageData.getSiteName());
    params.put("version", messageData.getVersion());
    return params;
  }
}
