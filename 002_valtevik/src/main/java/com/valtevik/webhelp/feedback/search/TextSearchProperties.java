package com.valtevik.webhelp.feedback.search;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Class that defines the properties read from the {@code feedback-text-search.properties} file.
 */
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-text-search.properties")
@ConfigurationProperties(prefix = "feedback.text.search")
@Data
public class TextSearchProperties {

  /**
   * A flag that indicates if the text search feature is enabled.
   */
  private boolean enabled;

  /**
   * The URL of the OTSS server.
   */
  private String serverUrl;
  
  /**
   * The elements we must ignore when indexing the documents.
   */
  private String indexingIgnoredElements;
}
