package com.valtevik.webhelp.feedback.security.authserver;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Retrieves the client details for which the authorization server should authenticate.
 * 
 */
@Configuration("clientDetailsProvider")
@PropertySource("classpath:feedback-oauth-server.properties")
@ConfigurationProperties
@EqualsAndHashCode
@ToString
public class OAuthClientDetailsProvider {

  /**
   * The client for which to authenticate.
   */
  @Getter
  @Setter
  private FeedbackOAuthClientDetails client;

}
