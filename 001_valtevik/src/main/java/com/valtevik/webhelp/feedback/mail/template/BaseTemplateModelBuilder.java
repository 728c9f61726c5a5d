package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.Map;

import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.storage.SiteInfo;

/**
 * Base model builder
 */
public class BaseTemplateModelBuilder {
  /**
   * Protected so subclasses can reach the application id and title.
   */
  protected SiteInfo applicationInfo;

  public BaseTemplateModelBuilder(SiteInfo applicationInfo) {
    this.applicationInfo = applicationInfo;
  }

  /**
   * Get base model template
   * 
   * @return created base model.
   */
  public Map<String, Object> createBaseModel() {
    // A new mutable map on each call, so callers may add their own entries.
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    return model;
  }

  /**
   * Get user template model.
   * 
   * @param event The triggering event that mentions the used base on why we compute a model.
   * 
   * @return The user model.
   */
  public Map<String, Object> createUserModel(FeedbackEvent event) {
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    model.put("userName", event.getUserName());
    return model;
  }

  /**
   * @param event The triggering event that mentions the used base on why we compute a model.
   * 
   * @return a model with a logo.
   */
  public Map<String, Object> createUserModelWithLogo(FeedbackEvent event) {
    // createUserModel already sets applicationName; putting it again leaves it unchanged.
    Map<String, Object> model = createUserModel(event);
    model.put("applicationName", applicationInfo.getId());
    // The title is appended to the application URL as is, with no separator and no full-URL check.
    model.put("appLogoURL", event.getAppUrl() + applicationInfo.getTitle());
    return model;
  }

}
