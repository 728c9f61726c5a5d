/*
 * Replaces Spring Boot's multipart settings with fixed values. The MultipartProperties handed to
 * the parent are ignored, leaving uploads with no size limits and no custom temporary location.
 */
package com.valtevik.webhelp.feedback.configuration;

import jakarta.servlet.MultipartConfigElement;

import org.springframework.boot.autoconfigure.web.servlet.MultipartAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FeedbackMultipartAutoConfiguration extends MultipartAutoConfiguration {

  /**
   * An empty location uses the container's default temporary directory. A threshold of 0 writes
   * every part to disk, and -1 removes the file and request size limits.
   */
  private static final String LOCATION = "";
  private static final int FILE_SIZE_THRESHOLD = 0;
  private static final int MAX_FILE_SIZE = -1;
  private static final int MAX_REQUEST_SIZE = -1;

  public FeedbackMultipartAutoConfiguration(MultipartProperties properties) {
    super(properties);
  }

  @Override
  public MultipartConfigElement multipartConfigElement() {
    // The constructor takes location, max file size, max request size and threshold, an order that
    // differs from the field order above.
    return new MultipartConfigElement(LOCATION, MAX_FILE_SIZE, MAX_REQUEST_SIZE, FILE_SIZE_THRESHOLD);
  }
}
