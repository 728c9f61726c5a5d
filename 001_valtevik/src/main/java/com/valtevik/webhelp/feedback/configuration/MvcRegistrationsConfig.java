/*
 * Makes Spring Boot's MVC setup use FeedbackHandlerMapping as its request mapping handler mapping,
 * so that class's no-match handling and logging apply to every controller request.
 */
package com.valtevik.webhelp.feedback.configuration;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class MvcRegistrationsConfig implements WebMvcRegistrations {

  @Override
  public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
    return new FeedbackHandlerMapping();
  }
}
