/*
 * Widens the inherited JWT decode method to public, so other classes can turn a token string into
 * its map of claims.
 */
package com.valtevik.webhelp.feedback.security.authserver;

import java.util.Map;

import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

/**
 * Token converter that makes {@link #decode(String)} public.
 */
public class FeedbackJwtAccessTokenConverter extends JwtAccessTokenConverter {

  @Override
  public Map<String, Object> decode(String token) {
    return super.decode(token);
  }
}
