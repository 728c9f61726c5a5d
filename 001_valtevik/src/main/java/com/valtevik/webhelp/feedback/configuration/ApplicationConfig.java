/*
 * Central Spring configuration that loads feedback-application.properties from the config folder
 * under the feedback.home property. It pulls in the database, Flyway, mail, security, settings,
 * OAuth, SSL, checkout and LDAP configuration classes, and it declares a few shared beans. Outside
 * the test profile, application events are delivered on separate threads; under the test profile
 * they run on the publishing thread. Spring Data pages are serialized through DTOs.
 */
package com.valtevik.webhelp.feedback.configuration;

import com.valtevik.feedback.database.datasource.DataSourceConfig;
import com.valtevik.feedback.database.datasource.MysqlFlywayConfig;
import com.valtevik.feedback.database.datasource.PostgresFlywayConfig;
import com.valtevik.feedback.html.HtmlSanitizingService;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.email.config.FeedbackServiceConfig;
import com.valtevik.webhelp.feedback.ldap.LdapConfiguration;
import com.valtevik.webhelp.feedback.security.SecurityConfig;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.subscription.checkout.CheckoutProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.data.web.config.EnableSpringDataWebSupport;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.web.client.RestTemplate;

/**
 * The property source has no ignoreResourceNotFound, so startup fails if feedback.home cannot be
 * resolved or if the properties file is missing.
 */
@Configuration
@EnableSpringDataWebSupport(pageSerializationMode = EnableSpringDataWebSupport.PageSerializationMode.VIA_DTO)
@PropertySource("file:${feedback.home}/config/feedback-application.properties")
@Import({DataSourceConfig.class, MysqlFlywayConfig.class,
    PostgresFlywayConfig.class, FeedbackServiceConfig.class, SecurityConfig.class,
    FeedbackSettings.class, OAuthPropertiesStore.class, SslConnectorConfig.class, CheckoutProperties.class, LdapProperties.class,
    LdapConfiguration.class})
public class ApplicationConfig {
  
  /**
   * The BCrypt password encoder strength
   */
  private static final int BCRYPT_STRENGTH = 11;
  
  /**
   * @return the event multicaster for the Spring events.
   */
  @Profile("!test")
  @Bean(name = "applicationEventMulticaster")
  public ApplicationEventMulticaster applicationEventMulticaster() {
    // Both multicaster beans share the name applicationEventMulticaster, which is the name Spring
    // looks up. The opposite profile conditions register exactly one of them.
    SimpleApplicationEventMulticaster eventMulticaster = new SimpleApplicationEventMulticaster();
    // SimpleAsyncTaskExecutor starts a new thread, named with the events- prefix, for each
    // listener call. Listeners therefore run asynchronously, and their exceptions do not reach the
    // publisher.
    eventMulticaster.setTaskExecutor(new SimpleAsyncTaskExecutor("events-"));
    return eventMulticaster;
  }
  
  /**
   * @return the event multicaster for the Spring events.
   */
  @Profile("test")
  @Bean(name = "applicationEventMulticaster")
  public ApplicationEventMulticaster testEventMulticaster() {
    // Without a task executor, listeners run synchronously in the publisher's thread, so a test
    // can check their effects right after publishing.
    return new SimpleApplicationEventMulticaster();
  }
  
  /**
   * @return the password encoder.
   */
  @Bean("encoder")
  public PasswordEncoder passwordEncoder() {
    // Strength 11 means 2^11 hashing rounds per encode or match, and each step up doubles the
    // cost. Existing hashes still verify after a change, because each hash stores its own cost.
    return new BCryptPasswordEncoder(BCRYPT_STRENGTH);
  }

  /**
   * @return The HTTP client used to make REST calls.
   */
  @Bean("restTemplate")
  public RestTemplate restTemplate() {
    // This is a plain RestTemplate with default settings; no timeouts, interceptors or custom
    // converters are set here.
    return new RestTemplate();
  }
  
  /**
   * @return The CSRF token store of the session, from which the pages read the token.
   */
  @Bean
  public CsrfTokenRepository csrfTokenRepository() {
    // Tokens live in the HTTP session, so a token exists only as long as its session.
    return new HttpSessionCsrfTokenRepository();
  }

  /**
   * Produces the HTML sanitizer used to clean the feedback contents.
   * 
   * @return the HTML sanitizer.
   */
  @Bean("feedbackHtmlSanitizer")
  public HtmlSanitizingService htmlSanitizer() {
    // A new sanitizer instance, registered under the name feedbackHtmlSanitizer so other beans can
    // select it by that qualifier.
    return new HtmlSanitizingService();
  }
}
