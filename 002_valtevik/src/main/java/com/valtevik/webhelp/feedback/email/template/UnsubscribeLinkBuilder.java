package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Unsubscribe link builder. 
 * Extracts the lines that are common for many params builders.
 * 
 *
 */
public class UnsubscribeLinkBuilder {

  /**
   * Tokens generation.
   */
  private TokenManager client;
  /**
   * Application properties.
   */
  private AppConfig config;
  /**
   * Notification recipient service.
   */
  private UserRepository recipientService;
 
  
  /**
   * Constructor.
   * 
   * @param client Tokens manager.
   * @param config Properties.
   * @param recipientService Recipient service.
   */
  public UnsubscribeLinkBuilder(TokenManager client, AppConfig config, 
      UserRepository recipientService) {
    this.client = client;
    this.config = config;
    this.recipientService = recipientService;
  }

  /**
   * Produces params for the unsubscribe link of a site.
   * 
   * @param baseUrl Application base url.
   * @param siteId Site id.
   * @param notificationSource Notification source.
   * @param userId User id.
   * @return Parameters for unsubscribe link.
   * @throws TokenGenerationException Error generating token.
   */
  public Map<String, Object> unsubscribeParams(String baseUrl, Integer siteId, EventType notificationSource,
      Integer userId) throws TokenGenerationException {
    // The token carries user id, site id and notification source value; a null notificationSource
    // throws NullPointerException before any token is made.
    String unsubscribeToken = unsubscribeToken(
        siteId, 
        userId, 
        notificationSource.getValue());
    // A new mutable map on each call; callers add their own keys to it.
    Map<String, Object> params = new HashMap<>();
    // Example: baseUrl "B" and token "T" give "B/unsubscribe?t=T". The token is appended exactly
    // as encodeToken returns it.
    params.put("unsubscribePage", baseUrl + "/unsubscribe?t=" + unsubscribeToken);
    params.put("applicationName", this.config.getApplicationName());
    // The logo is resolved against the same base URL as the unsubscribe page.
    params.put("appLogoURL", TemplateUtils.resolveUrl(baseUrl, this.config.getLogoPath()));
    return params;
  }

  /**
   * Builds the token used for unsubscribe link.
   * 
   * @param siteId Site id.
   * @param userId User id.
   * @param notificationSource Notification source.
   * @return The encoded token.
   * @throws TokenGenerationException Error creating the token.
   */
  private String unsubscribeToken(Integer siteId, Integer userId, String notificationSource) 
      throws TokenGenerationException {
    // Three claims; the SITE_ID claim is what sets this token apart from the organization variant.
    TokenInfo info = new TokenInfoBuilder()
        .withClaim(TokenClaim.USER_ID, userId)
        .withClaim(TokenClaim.SITE_ID, siteId)
        .withClaim(TokenClaim.NOTIFICATION_SOURCE, notificationSource)
        .build();
    // An encoding failure reaches the caller as TokenGenerationException, and no link is built.
    return this.client.encodeToken(info);
  }
  
  /**
   * Produces params for (un)subscribe link.
   * 
   * @param baseUrl Application base url.
   * @param organization Organization.
   * @param notificationSource Notification source.
   * @param userId User id.
   * @return Parameters for (un)subscribe link.
   * @throws TokenGenerationException Error generating token.
   */
  public Map<String, Object> unsubscribeParamsByOrg(String baseUrl, String organization, 
      EventType notificationSource, Integer userId) throws TokenGenerationException {
    // Same as unsubscribeParams except that the token carries the organization instead of the site
    // id; the page and keys are identical.
    String unsubscribeToken = unsubscribeTokenByOrg(organization, userId, notificationSource.getValue());
    Map<String, Object> params = new HashMap<>();
    params.put("unsubscribePage", baseUrl + "/unsubscribe?t=" + unsubscribeToken);
    params.put("applicationName", this.config.getApplicationName());
    params.put("appLogoURL", TemplateUtils.resolveUrl(baseUrl, this.config.getLogoPath()));
    return params;
  }
  
  /**
   * Builds the token used for unsubscribe link.
   * 
   * @param organization Organization.
   * @param userId User id.
   * @param notificationSource Notification source.
   * @return The encoded token.
   * @throws TokenGenerationException Error creating the token.
   */
  private String unsubscribeTokenByOrg(String organization, Integer userId, String notificationSource) 
      throws TokenGenerationException {
    // The ORGANIZATION claim takes the place of SITE_ID; otherwise the same as unsubscribeToken.
    TokenInfo info = new TokenInfoBuilder()
        .withClaim(TokenClaim.USER_ID, userId)
        .withClaim(TokenClaim.ORGANIZATION, organization)
        .withClaim(TokenClaim.NOTIFICATION_SOURCE, notificationSource)
        .build();
    return this.client.encodeToken(info);
  }
}
