/*
 * Adds a Tomcat context customizer to the embedded servlet server factory so that each context
 * uses an RFC 6265 cookie processor. That processor sets SameSite=None on cookies only when the
 * feedback settings request it.
 */
package com.valtevik.webhelp.feedback.configuration;

import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.apache.tomcat.util.http.SameSiteCookies;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.stereotype.Component;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * Customizer for Tomcat settings. 
 */
@Component
public class TomcatCookieCustomizer implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {
  
  @Autowired
  private FeedbackSettings cookieConfig;

  @Override
  public void customize(TomcatServletWebServerFactory factory) {
    // The lambda runs when Tomcat builds the context rather than when customize is called, so the
    // settings are read at that later point.
    factory.getTomcatContextCustomizers().add((TomcatContextCustomizer) context -> 
      context.setCookieProcessor(createCookieProcessor()));
  }
  
  protected Rfc6265CookieProcessor createCookieProcessor() {
    Rfc6265CookieProcessor processor = new Rfc6265CookieProcessor();
    // When the flag is false, the processor keeps Tomcat's default SameSite behaviour.
    if(cookieConfig.isCookieSameSiteNone()) {
      processor.setSameSiteCookies(SameSiteCookies.NONE.getValue());
    }
    return processor;
  }
}
