package com.valtevik.webhelp.feedback.configuration;

/**
 * Messages that are used in the configuration.
 */
public final class ConfigMessages {

  /**
   * The 'server.ssl.enabled' is missing message.
   */
  public static final String SSL_ENABLED_MISSING_MESSAGE = "Property 'server.ssl.enabled' is missing from {0}\\config\\feedback-server.properties.";

  /**
   * The 'server.ssl.key-store' is missing message.
   */
  public static final String SSL_KEY_STORE_MISSING_MESSAGE = "Property 'server.ssl.key-store' is missing from {0}\\config\\feedback-server.properties.";

  /**
   * The 'server.ssl.key-store-password' is missing message.
   */
  public static final String SSL_KEY_STORE_PASSWORD_MISSING_MESSAGE = "Property 'server.ssl.key-store-password' is missing from {0}\\config\\feedback-server.properties.";

  /**
   * The private constructor to prevent instantiation of this class.
   */
  private ConfigMessages() {
    // Nothing
  }
}
