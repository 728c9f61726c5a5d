package com.valtevik.webhelp.feedback.config;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Image management properties.
 */
@Configuration
public class ImageSettings {
  /**
   * The data folder used to override files like images.
   */
  @Autowired
  private DataFolder dataFolder;
  
  /**
   * Supported extensions for uploading images.
   */
  @Value( "${feedback.upload.extensions: jpg,jpeg,png,gif}")
  private String uploadExtensions;
  
  /**
   * Image validation option.
   */
  @Value( "${feedback.image.validation: true}")
  private Boolean imageValidation;
  
  /**
   * Maximum attachment size allowed.
   */
  @Value( "${feedback.max.file.upload.size: 2048}")
  private Integer maxFileUploadSize;
  
  /**
   * @return The properties relative folder for user's avatar images.
   */
  public String getAvatarUrl() {
    return MessageFormat.format("{0}/avatar/", dataFolder.getPath());
  }

  /**
   * @return The properties relative folder for organization site images.
   */
  public String getSiteLogoUrl() {
    return MessageFormat.format("{0}/site-logo/", dataFolder.getPath());
  }

  /**
   * @return The extensions accepted when upload attachments.
   */
  public String getUploadExtensions() {
    return uploadExtensions;
  }

  /**
   * @return The validation of attachment content.
   */
  public Boolean getImageValidation() {
    return imageValidation;
  }

  /**
   * @return The maximum attachment size allowed.
   */
  public Integer getMaxFileUploadSize() {
    return maxFileUploadSize;
  }

  /**
   * @return The properties relative folder for organization logo images.
   */
  public String getOrganizationLogoUrl() {
    return MessageFormat.format("{0}/organization-logo/", dataFolder.getPath());
  }
}
