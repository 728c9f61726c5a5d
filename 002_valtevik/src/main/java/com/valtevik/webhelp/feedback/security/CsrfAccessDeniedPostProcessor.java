/*
 * Customizes Spring Security's CsrfFilter when it is built, so that rejected CSRF checks are
 * handled by a FeedbackAccessDeniedHandler built from the given login failure handler and
 * TokenManager, instead of the filter's default handler.
 */
package com.valtevik.webhelp.feedback.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.config.ObjectPostProcessor;
import org.springframework.security.web.csrf.CsrfFilter;

import com.valtevik.webhelp.feedback.token.TokenManager;

public class CsrfAccessDeniedPostProcessor implements ObjectPostProcessor<CsrfFilter> {

  private static final Logger logger = LoggerFactory.getLogger(CsrfAccessDeniedPostProcessor.class);

  private LoginFailureHandler failureHandler;
  private TokenManager configService;
  
  public CsrfAccessDeniedPostProcessor(LoginFailureHandler failureHandler, TokenManager configService) {
    this.failureHandler = failureHandler;
    this.configService = configService;
  }

  @Override
  public CsrfFilter postProcess(CsrfFilter predicate) {
    // The same filter instance is modified and returned.
    predicate.setAccessDeniedHandler(new FeedbackAccessDeniedHandler(failureHandler, configService));
    
    return predicate;
  }

}
