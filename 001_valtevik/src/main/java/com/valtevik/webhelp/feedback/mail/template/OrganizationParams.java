package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.ProductInfo;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;

/**
 * Base params for templates related to an {@link ProductInfo} message.
 */
public class OrganizationParams implements NotificationProvider<ProductInfo> {
  /**
   * Application configuration.
   */
  private SiteInfo appConfig;

  /**
   * Constructor.
   * 
   * @param appConfig Application configuration.
   */
  public OrganizationParams(SiteInfo appConfig) {
    this.appConfig = appConfig;
  }

  @Override
  public Map<String, Object> createBaseParams(ProductInfo nc) {
    Map<String, Object> params = new HashMap<>();
    // Only the application name is common to every template for this event.
    params.put("applicationName", appConfig.getApplicationName());
    return params;
  }

  @Override
  public Map<String, Object> createParams(Integer creatorId, ProductInfo nc)
      throws TokenEncodingException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    // The plain-text version lists the organization IDs separated by ", ", for example "a, b". An
    // empty list gives "".
    params.put("organizationsIds", nc.getOrganizationIds().stream().collect(Collectors.joining(", ")));
    return params;
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId, ProductInfo nc)
      throws TokenEncodingException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    // Each ID is HTML-escaped and wrapped in an li element. An empty list still yields
    // "<ul></ul>".
    params.put("organizationsIds", nc.getOrganizationIds().stream()
        .map(org -> "<li>" + escapeHtml(org) + "</li>")
        .collect(Collectors.joining(" ", "<ul>", "</ul>")));
    String logoURL = EmailTemplates.resolveUrl(nc.getApplicationUrl(), appConfig.getLogoPath());
    params.put("appLogoURL", logoURL);
    return params;
  }

  @Override
  public Set<Recipient> getRecipients(ProductInfo nc) {
    // The recipient is built from the event's email rather than looked up in a repository, so
    // there is always exactly one.
    Recipient registerUser = new Recipient(0, nc.getEmail());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(registerUser);
    return recipients;
  }

  /**
   * Encodes a value for use as HTML text.
   * 
   * @param value The value.
   * @return The encoded text.
   */
  private static String escapeHtml(Object value) {
    // A null value becomes the text "null".
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    // All five markup characters are escaped, so the result also fits inside a quoted attribute.
    // For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
