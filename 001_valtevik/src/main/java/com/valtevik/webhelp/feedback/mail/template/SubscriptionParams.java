/*
 * Supplies email template params and recipients for a subscription notification. The per-recipient
 * user name and organization id come from SubscriptionUtils using the recipient id. The full
 * params reuse the short ones and only add the logo URL resolved against the application URL.
 * Recipients are also delegated to SubscriptionUtils.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.Subscription;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;

/**
 * Base params for templates related to a {@link Subscription} message.
 */
public class SubscriptionParams implements NotificationProvider<Subscription> {
  /**
   * Application configuration.
   */
  private SiteInfo appConfig;

  /**
   * Constructor.
   * 
   * @param appConfig Application configuration.
   */
  public SubscriptionParams(SiteInfo appConfig) {
    this.appConfig = appConfig;
  }

  @Override
  public Map<String, Object> createBaseParams(Subscription nc) {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    return params;
  }

  @Override
  public Map<String, Object> createParams(Integer creatorId, Subscription nc)
      throws TokenEncodingException {
    Map<String, Object> params = new HashMap<>();
    params.put("applicationName", appConfig.getApplicationName());
    // The user name and organization id are both resolved per recipient, so each recipient's map
    // can differ.
    params.put("userName", SubscriptionUtils.getUserName(creatorId, nc));
    params.put("subscriptionPage", nc.getSubscriptionPage());
    params.put("organizationId", SubscriptionUtils.getOrganizationId(creatorId, nc));
    return params;
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId, Subscription nc)
      throws TokenEncodingException {
    // Reusing createParams keeps every short key in the full version, so a key added there appears
    // in both.
    Map<String, Object> params = createParams(creatorId, nc);
    String logoURL = EmailTemplates.resolveUrl(nc.getApplicationUrl(), appConfig.getLogoPath());
    params.put("appLogoURL", logoURL);
    return params;
  }

  @Override
  public Set<Recipient> getRecipients(Subscription nc) {
    return SubscriptionUtils.getRecipients(nc);
  }
}
