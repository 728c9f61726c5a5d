/*
 * Makes the annotated configuration apply only when at least one OAuth provider is switched on.
 * For each OAuthProvider constant it reads a boolean property whose key is built from the
 * constant's name in lower case.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Enabled only when one of the authentication providers is enabled.
 */
public class OAuthEnabledCondition implements Condition {

  private static final Logger logger = LoggerFactory.getLogger(OAuthEnabledCondition.class);

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    final Environment environment = context.getEnvironment();
    final boolean oauthEnabled = Stream  
      .of(OAuthProvider.values())
      .map(OAuthProvider::name)
      // get property keys for each provider
      .map(p -> "oauth." + p.toLowerCase() + ".enabled")
      .anyMatch(key -> environment.getProperty(key, Boolean.class, Boolean.FALSE));

    return oauthEnabled;
  }
}
