package com.valtevik.webhelp.feedback.model;

/**
 * The product branding that the e-mail templates show: the application name and its logo.
 */
public interface AppConfig {

  /**
   * @return The application name.
   */
  String getApplicationName();

  /**
   * @return The path of the application logo.
   */
  String getAppLogoPath();

  /**
   * @return The URL of the application logo.
   */
  String getLogoUrl();

  /**
   * @return The path of the application logo.
   */
  String getLogoPath();
}
