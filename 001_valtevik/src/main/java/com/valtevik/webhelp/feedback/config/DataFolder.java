package com.valtevik.webhelp.feedback.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Data folder paths.
 */
@Configuration
public class DataFolder {
  /**
   * Data folder used to override files like images.
   */
  @Value( "${feedback.home}/data/")
  private String path;

  /**
   * @return Data folder for other files like app images.
   */
  public String getPath() {
    return path;
  }
}
