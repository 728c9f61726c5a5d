package com.valtevik.webhelp.feedback.search;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Values are read from config/feedback-text-search.properties under feedback.home, with keys under
 * the feedback.text.search prefix. TextSearchController exists only when enabled is true.
 */
@Data
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-text-search.properties")
@ConfigurationProperties(prefix = "feedback.text.search")
public class TextSearchProperties {

  /**
   * Whether the text search feature is enabled.
   */
  private boolean enabled;

  /**
   * The URL of the text search service.
   */
  private String serverUrl;

  /**
   * The list of indexing ignored elements.
   */
  private String indexingIgnoredElements;
}
