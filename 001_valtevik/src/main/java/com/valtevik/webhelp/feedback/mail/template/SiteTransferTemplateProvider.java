package com.valtevik.webhelp.feedback.mail.template;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.SiteTransferEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Site ownership transfer template provider.
 */
public class SiteTransferTemplateProvider implements NotificationProvider<SiteTransferEvent> {

  /**
   * Base model builder for common values.
   */
  private BaseTemplateModelBuilder baseModelBuilder;

  /**
   * Holds site settings page url format.
   */
  private static final String SITE_SETTINGS_URL_FORMAT = "{0}/organizations/{1}/sites/{2}/settings";
  /**
   * Constructor.
   * 
   * @param baseModelBuilder Base model builder for common values.
   */
  public SiteTransferTemplateProvider(BaseTemplateModelBuilder baseModelBuilder) {
    this.baseModelBuilder = baseModelBuilder;
  }

  @Override
  public Map<String, Object> buildSummaryModel(SiteTransferEvent event) {
    Map<String, Object> model = baseModelBuilder.createBaseModel();
    model.put("siteName", event.getPreviousOwner());
    return model;
  }

  @Override
  public Map<String, Object> buildModel(Integer organizationId, SiteTransferEvent event)
      throws TokenEncodingException {
    // Starts empty, so unlike the HTML model this one has no application name or logo binding.
    Map<String, Object> model = new HashMap<>();
    model.put("siteName", event.getPreviousOwner());
    model.put("userName", event.getSiteName());
    // The returned URL ends with an empty token parameter; the token itself is bound separately
    // under "token".
    model.put("baseUrl", buildTransferOwnershipUrl(event.getAppUrl()));
    model.put("token", event.getToken());
    model.put("siteSettingsLink", buildSiteSettingsUrl(event.getAppUrl(), event.getSiteId(), event.getOrganizationId()));
    return model;
  }

  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationId, SiteTransferEvent event)
      throws TokenEncodingException {
    // The user model already holds applicationName, userName and appLogoURL; userName is
    // overwritten below.
    Map<String, Object> model = baseModelBuilder.createUserModelWithLogo(event);
    model.put("siteName", event.getPreviousOwner());
    model.put("userName", event.getSiteName());
    model.put("baseUrl", buildTransferOwnershipUrl(event.getAppUrl()));
    model.put("token", event.getToken());
    model.put("siteSettingsLink", buildSiteSettingsUrl(event.getAppUrl(), event.getSiteId(), event.getOrganizationId()));
    return model;
  }

  @Override
  public Set<Recipient> getRecipients(SiteTransferEvent event) {
    // The set holds exactly one recipient, built from the event without any repository lookup.
    Recipient recipient = new Recipient(null, event.getSiteUrl());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * Returns the url needed to access the transfer ownership site page.
   *
   * @param appFullUrl The application url.
   * 
   * @return The transfer ownership url.
   */
  private static String buildTransferOwnershipUrl(String appFullUrl) {
    // No separator is added, so an application URL "X" gives "X/sites/transfer-ownership?token=".
    return appFullUrl + "/sites/transfer-ownership?token=";
  }
  
  /**
   * Returns the url needed to redirect to site settings page.
   *
   * @param appFullUrl The application url.
   * @param siteId The id of the site to be transfered.
   * @param organizationId The id of the organization.
   * 
   * @return The site settings url.
   */
  private static String buildSiteSettingsUrl(String appFullUrl, Integer siteId, String organizationId) {
    // The id is passed as text so that it is not formatted with digit grouping.
    return MessageFormat.format(SITE_SETTINGS_URL_FORMAT, appFullUrl, organizationId, String.valueOf(siteId));
  }

}
