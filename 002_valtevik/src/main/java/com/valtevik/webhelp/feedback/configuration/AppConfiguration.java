package com.valtevik.webhelp.feedback.configuration;

import com.valtevik.feedback.html.HtmlSanitizingService;
import com.valtevik.feedback.database.datasource.DataSourceConfig;
import com.valtevik.feedback.database.datasource.MysqlFlywayConfig;
import com.valtevik.feedback.database.datasource.PostgresFlywayConfig;
import com.valtevik.webhelp.feedback.messaging.MessagingConfiguration;
import com.valtevik.webhelp.feedback.mail.MailConfiguration;
import com.valtevik.webhelp.feedback.security.SecurityConfiguration;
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
import org.springframework.web.client.RestTemplate;

/// App configuration
@Configuration
//Enable support for Spring Data Web support
@EnableSpringDataWebSupport(pageSerializationMode = EnableSpringDataWebSupport.PageSerializationMode.VIA_DTO)
//Add here all the external properties
@PropertySource(value = {"file:${feedback.home}/config/feedback-application.properties"})
//List of other Spring configs
@Import({DataSourceConfig.class, MysqlFlywayConfig.class, PostgresFlywayConfig.class, 
  MailConfiguration.class, SecurityConfiguration.class, FeedbackPageController.class, OAuthPropertiesStore.class, 
  FeedbackAppSettings.class, CheckoutProperties.class, LdapProperties.class, MessagingConfiguration.class})
public class AppConfiguration {


  /**
   * The password encoder strength.
   */
  private static final int BCRYPT_STRENGTH = 11;

  /**
   * Event multicaster for regular behavior
   * 
   * This configuration is not applied when test profile is active
   * 
   * @return The event multicaster.
   */
  @Profile("!test")
  @Bean(name = "applicationEventMulticaster")
  public ApplicationEventMulticaster productionEventMulticaster() {
    // The bean name "applicationEventMulticaster" is what Spring looks up to replace its default.
    // SimpleAsyncTaskExecutor starts a new thread per event, named "events-N", so listeners run
    // off the publishing thread and publishEvent returns before they finish.
    SimpleApplicationEventMulticaster eventMulticaster = new SimpleApplicationEventMulticaster();
    eventMulticaster.setTaskExecutor(new SimpleAsyncTaskExecutor("events-"));
    return eventMulticaster;
  }

  /**
   * Event multicaster without a task executor.
   * 
   * This configuration is applied when test profile is active.
   * 
   * @return The event multicaster
   */
  @Profile("test")
  @Bean(name = "applicationEventMulticaster")
  public ApplicationEventMulticaster testEventMulticaster() {
    // With no executor, listeners run on the publishing thread. A test therefore sees their
    // effects as soon as publishEvent returns.
    return new SimpleApplicationEventMulticaster();
  }

  /**
   * @return is a one-way hashing algorithm which is used to generate a hash value
   * from a given input password.
   */
  @Bean(name="encoder")
  public PasswordEncoder passwordEncoder() {
    // A strength of 11 means 2^11 key-expansion rounds, and each +1 doubles the hashing time. The
    // cost is stored in every BCrypt hash, so changing it still lets existing hashes verify.
    return new BCryptPasswordEncoder(BCRYPT_STRENGTH);
  }

  @Bean(name="restTemplate")
  public RestTemplate restTemplate() {
    // A single default instance, injected by the name "restTemplate".
    return new RestTemplate();
  }

  @Bean(name = "feedbackHtmlSanitizer")
  public HtmlSanitizingService htmlSanitizer() {
    // Registered under the name "feedbackHtmlSanitizer". Consumers that inject by name depend on
    // that exact string.
    return new HtmlSanitizingService();
  }

}
