/*
 * Starts the Spring Boot application after registering two context initializers and a bean name
 * generator that uses fully qualified names.
 */
package com.valtevik.webhelp.feedback;

import com.valtevik.webhelp.feedback.configuration.ConfigurationInitializer;
import com.valtevik.webhelp.feedback.configuration.DatabaseInitializer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

@SpringBootApplication
public class FeedBackApp {

  public static void main(String[] args) {
    SpringApplication app = new SpringApplication(FeedBackApp.class);
    // The initializers run before the context is refreshed, so their configuration and database
    // setup is in place before any bean is created.
    app.addInitializers(
        new ConfigurationInitializer(),
        new DatabaseInitializer());
    // Fully qualified bean names stop two annotated classes with the same simple name from
    // clashing.
    app.setBeanNameGenerator(new FullyQualifiedAnnotationBeanNameGenerator());
    app.run(args); 
  }
}
