package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.ThreadEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The template parameters that the notifications about a user's own account share.
 */
public class BaseEmailContent {
  /**
   * The application configuration.
   */
  private AppConfig config;

  /**
   * Constructor.
   *
   * @param config The application configuration.
   */
  public BaseEmailContent(AppConfig config) {
    this.config = config;
  }

  /**
   * @return The parameters of the subject: the application name.
   */
  public Map<String, Object> baseParams() {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", config.getApplicationName());
    return params;
  }

  /**
   * @param event The notification.
   * @return The parameters of the plain text: the application name and the user name.
   */
  public Map<String, Object> templateParams(ThreadEvent event) {
    Map<String, Object> params = baseParams();
    params.put("userName", event.getDisplayName());
    return params;
  }

  /**
   * @param event The notification.
   * @return The parameters of the HTML text: the plain text ones and the application logo.
   */
  public Map<String, Object> extendedParams(ThreadEvent event) {
    Map<String, Object> params = templateParams(event);
    params.put("appLogoURL", TemplateUtils.resolveUrl(event.getBaseUrl(), config.getLogoUrl()));
    return params;
  }
}
