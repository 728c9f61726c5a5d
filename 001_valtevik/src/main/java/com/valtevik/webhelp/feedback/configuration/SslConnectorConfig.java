/*
 * Active only when server.ssl.enabled is true. It adds a plain HTTP connector next to the main one
 * and makes Tomcat require a confidential transport for every path, so requests on the HTTP port
 * are redirected to the HTTPS port. Both ports come from http.port and https.port, read from
 * feedback-server.properties under feedback.home when that file exists.
 */
package com.valtevik.webhelp.feedback.configuration;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Launch an HTTP connector by default if the application is customized to use HTTPS.
 */
@Configuration
@ConditionalOnProperty(value = "server.ssl.enabled", havingValue = "true")
@PropertySource(value = "file:${feedback.home}/config/feedback-server.properties", ignoreResourceNotFound = true)
public class SslConnectorConfig {

  /**
   * Logger for this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SslConnectorConfig.class);

  /**
   * The HTTP port.
   */
  @Value("${http.port}")
  private int httpPort;

  /**
   * The HTTPS port.
   */
  @Value("${https.port}")
  private int httpsPort;

  /**
   * Configure HTTP and HTTPS connections.
   * 
   * @return the newly configured servlet container.
   */
  @Bean("servletContainer")
  public ServletWebServerFactory servletWebServerFactory() {
    // Uses the Tomcat NIO HTTP/1.1 protocol. The main connector still takes its port and SSL
    // settings from Spring Boot's server properties.
    Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
    connector.setScheme("http");
    connector.setPort(httpPort);
    connector.setSecure(false);
    // Requests that fall under the CONFIDENTIAL constraint are sent to this port. Setting secure
    // to false marks the connector as plain HTTP.
    connector.setRedirectPort(httpsPort);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Configure HTML connector on port: {}, redirect port: {}", httpPort, httpsPort);
    }

    // Anonymous subclass, so the security constraint can be added to the context Tomcat creates.
    TomcatServletWebServerFactory tomcat = new TomcatServletWebServerFactory() {
      @Override
      protected void postProcessContext(Context context) {

        SecurityConstraint securityConstraint = new SecurityConstraint();
        // CONFIDENTIAL requires a secure transport. For example, with http.port 8080 and
        // https.port 8443, a request to http on 8080 is redirected to https on 8443.
        securityConstraint.setUserConstraint("CONFIDENTIAL");

        SecurityCollection collection = new SecurityCollection();
        collection.addPattern("/*");
        securityConstraint.addCollection(collection);
        context.addConstraint(securityConstraint);
      }
    };
    // The connector is added beside the main one rather than replacing it, so both ports listen.
    tomcat.addAdditionalTomcatConnectors(connector);

    return tomcat;
  }
}
