/*
 * Supplies template data for invalid-webhook emails from AppConfig and the event; the recipient id
 * is never read. templateParams builds the application name, error and type entries plus a sorted
 * list of Parameter pairs from the event's header map. extendedParams reuses that map and adds the
 * logo URL. The recipient set holds the single recipient the event carries.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Creates the parameters map for the web hook event.
 */
public class WebHookModelProvider implements TemplateParams<InvalidWebhookEvent>  {

  /**
   * Application configuration.
   */
  private AppConfig applicationConfig;
  
  /**
   * Constructor
   * 
   * @param applicationConfig Application configuration.
   */
  public WebHookModelProvider(AppConfig applicationConfig) {
    this.applicationConfig = applicationConfig;
  }

  @Override
  public Map<String, Object> basicParams(InvalidWebhookEvent event) {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("webHookType", event.getSecret());
    
    // The subject map carries only the application name and the type entry.
    return model;
  }

  @Override
  public Map<String, Object> templateParams(Integer recipientId, InvalidWebhookEvent event)
      throws TokenGenerationException {
    Map<String, Object> model = new HashMap<>();
    
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("errorMessage", event.getUrl());
    // The template receives a list rather than the raw map, so entries arrive in a fixed order.
    model.put("parameters", buildParameters(event));
    model.put("webHookType", event.getSecret());
    
    return model;
  }
  
  /**
   * Keys are sorted in natural String order, so the list order does not depend on map iteration
   * order, and each value is read back from the same map. For example, headers {b=2, a=1} give
   * [(a,1), (b,2)], and an empty map gives an empty list.
   */
  private static List<Parameter> buildParameters(InvalidWebhookEvent event) {
    return event.getHeaders()
        .keySet()
        .stream()
        .sorted()
        .map(parameter -> new Parameter(parameter, event.getHeaders().get(parameter)))
        .collect(Collectors.toList());
  }
  
  @Override
  public Map<String, Object> extendedParams(Integer recipientId, InvalidWebhookEvent event)
      throws TokenGenerationException {
    // Starting from templateParams brings in the parameter list. The application name and error
    // entries are then put again with the same values.
    Map<String, Object> model = templateParams(recipientId, event);
    model.put("appLogoURL", TemplateUtils.resolveUrl(event.getWebhookId(), applicationConfig.getAppLogoPath()));
    model.put("applicationName", applicationConfig.getApplicationName());
    model.put("errorMessage", event.getUrl());
    
    return model;
  }
  
  @Override
  public Set<Recipient> recipients(InvalidWebhookEvent event) {
    // The capacity is 1 because exactly one recipient is added.
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(event.getPayload());
    
    return recipients;
  }

  /**
   * A parameter from the list.
   */
  public static class Parameter {
    
    private String name;
    private String value;
    
    /**
     * The pair is stored as given, and the getters are the only access, so the values cannot
     * change after construction.
     */
    public Parameter(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
    
  }
}
