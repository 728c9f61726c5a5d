package com.valtevik.webhelp.feedback.config;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Application images folder.
 */
@Configuration
public class ImagesFolder {
  /**
   * The data folder used to override files like images.
   */
  @Autowired
  private DataFolder dataFolder;
  
  /**
   * @return The properties relative folder for application images.
   */
  public String getImagesPath() {
    return MessageFormat.format("{0}/images/", dataFolder.getPath());
  }
}
