package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.SiteTransferOwnershipEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parameters for the site transfer ownership templates.
 * 
 */
public class SiteTransferTemplateData implements TemplateParams<SiteTransferOwnershipEvent> {

  /**
   * Settings page link pattern. 
   */
  private static final String SETTINGS_URL_PATTERN = "{0}/organizations/{1}/sites/{2}/settings";
  
  /**
   * Helper object to compute basic parameters.
   */
  private BaseEmailContent siteBuilder;

  public SiteTransferTemplateData(BaseEmailContent siteBuilder) {
    super();
    this.siteBuilder = siteBuilder;
  }
  
  @Override
  public Map<String, Object> basicParams(SiteTransferOwnershipEvent event) {
    // The map from baseParams is written to below, so it has to be mutable.
    Map<String, Object> params = siteBuilder.baseParams();
    params.put(TemplateParameters.SITE_NAME, event.getPreviousOwner());
    return params;
  }

  /**
   * targetUser is not read, so every recipient gets the same parameters.
   */
  @Override
  public Map<String, Object> templateParams(Integer targetUser, SiteTransferOwnershipEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.SITE_NAME, event.getPreviousOwner());
    params.put(TemplateParameters.USER_NAME, event.getSiteName());
    params.put(TemplateParameters.BASE_URL, transferOwnershipUrl(event.getOwner()));
    params.put(TemplateParameters.TOKEN, event.getPath());
    params.put(TemplateParameters.SITE_SETTINGS_LINK, 
        siteSettingsLink(event.getOwner(), event.getSiteId(), event.getOrganizationId()));
    
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer targetUser, SiteTransferOwnershipEvent event)
      throws TokenGenerationException {
    Map<String, Object> params = siteBuilder.extendedParams(event);
    params.put(TemplateParameters.SITE_NAME, event.getPreviousOwner());
    params.put(TemplateParameters.USER_NAME, event.getSiteName());
    params.put(TemplateParameters.BASE_URL, transferOwnershipUrl(event.getOwner()));
    params.put(TemplateParameters.TOKEN, event.getPath());
    params.put(TemplateParameters.SITE_SETTINGS_LINK, 
        siteSettingsLink(event.getOwner(), event.getSiteId(), event.getOrganizationId()));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(SiteTransferOwnershipEvent event) {
    // The only recipient is the new owner, built with null as its first field.
    Recipient recipient = new Recipient(null, event.getNewOwner());
    Set<Recipient> recipients = new HashSet<>(1);
    recipients.add(recipient);
    return recipients;
  }
  
  /**
   * @param owner The owner.
   * @return The URL.
   */
  private static String transferOwnershipUrl(String owner) {
    // Ends in "token=" with no value; the token travels separately under TOKEN. Example: "base"
    // gives "base/sites/transfer-ownership?token=".
    return owner + "/sites/transfer-ownership?token=";
  }
  
  /**
   * Builds the site settings link.
   * 
   * @param owner                   Base of the link.
   * @param siteId                  The site ID.
   * @param organizationId          ID of the organization.
   * @return The link.
   */
  private static String siteSettingsLink(String owner, Integer siteId, String organizationId) {
    // Placeholders {0}, {1}, {2} take owner, organization ID and site ID in that order, which
    // differs from the parameter order. The site ID is passed as plain decimal text, so 12345
    // comes out as "12345" in any locale. A null argument is rendered as
    // "null".
    return MessageFormat.format(SETTINGS_URL_PATTERN, owner, organizationId, String.valueOf(siteId));
  }

}
