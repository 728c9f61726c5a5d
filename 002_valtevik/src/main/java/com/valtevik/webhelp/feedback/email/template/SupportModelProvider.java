/*
 * Supplies template data for technical-support contact emails and also overrides getSenderEmail,
 * so the sending address is taken from the event. The subject map and both body maps repeat the
 * same event-derived support entries. The body maps start from
 * UnsubscribeLinkBuilder.unsubscribeParams, add a message entry, and in the HTML case a logo URL.
 * The recipient set holds a single entry taken from the event.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.ContactTechnicalSupportEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the email content parameters for the TechnicalSupportEvent.
 */
public class SupportModelProvider implements TemplateParams<ContactTechnicalSupportEvent> {
  
  /**
   * Application configuration.
   */
  private AppConfig applicationConfig;
  
  /**
   * Builds the starting map for both body models.
   */
  private UnsubscribeLinkBuilder userModelBuilder;
  
  /**
   * Constructor.
   * 
   * @param applicationConfig Application configuration.
   * @param userModelBuilder Base model.
   */
  public SupportModelProvider(AppConfig applicationConfig, UnsubscribeLinkBuilder userModelBuilder) {
    this.applicationConfig = applicationConfig;
    this.userModelBuilder = userModelBuilder;
  }

  @Override
  public Map<String, Object> basicParams(ContactTechnicalSupportEvent event) {
    // The subject needs no recipient id, only the application name and two event-derived support
    // entries.
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("supportUserName", event.getEmail());
    model.put("supportUserEmail", event.getCompany());
    
    return model;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, ContactTechnicalSupportEvent event)
      throws TokenGenerationException {
    // The base map is built for the event, its type and the recipient. The puts that follow
    // replace any same-named keys in it.
    Map<String, Object> model = userModelBuilder.unsubscribeParams(event.getName(), -1, event.getType(), recipientId);
    
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("supportUserName", event.getEmail());
    model.put("supportUserEmail", event.getCompany());
    model.put("supportUserMessage", event.getPhone());
    
    return model;
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, ContactTechnicalSupportEvent event)
      throws TokenGenerationException {
    // This uses the same base and entries as templateParams, so key changes in one body should be
    // repeated here.
    Map<String, Object> model = userModelBuilder.unsubscribeParams(event.getName(), -1, event.getType(), recipientId);
    
    model.put("appLogoURL", TemplateUtils.resolveUrl(event.getName(), applicationConfig.getAppLogoPath()));
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("supportUserName", event.getEmail());
    model.put("supportUserEmail", event.getCompany());
    model.put("supportUserMessage", event.getPhone());
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(ContactTechnicalSupportEvent event) {
    // HashSet accepts a null element, so a null recipient from the event yields a set holding null
    // rather than an empty set.
    Set<Recipient> recipients = new HashSet<>();
    recipients.add(event.getRole());
    return recipients;
  }

  @Override
  public String getSenderEmail(ContactTechnicalSupportEvent event) {
    // TemplateEmailRenderer.getSenderEmail delegates here, so this is the sender it returns for
    // these events.
    return event.getCompany();
  }

}
