/*
 * Builds the template models and recipient set for the notification sent one week before deletion.
 * The plain and logo models both start from the common builder's model for the event's base URL
 * and type. They then add the application id, the subscription page, and the user name and
 * organization id that SubscriptionUtils resolves for the given unit. The logo variant also adds a
 * logo URL, and recipients also come from SubscriptionUtils.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.events.EventParticipant;
import com.valtevik.webhelp.feedback.events.OneWeekBeforeDeletionEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Organization template provider.
 */
public class OrganizationTemplateProvider implements NotificationProvider<OneWeekBeforeDeletionEvent> {

  /**
   * Application  information.
   */
  private SiteInfo applicationInfo;

  /**
   * The common template model builder.
   */
  private CommonTemplateModelBuilder commonModelBuilder;
  
  /**
   * Constructor.
   * 
   * @param applicationInfo Application related information.
   * @param commonModelBuilder The common template model builder.
   */
  public OrganizationTemplateProvider(SiteInfo applicationInfo,
      CommonTemplateModelBuilder commonModelBuilder) {
    this.applicationInfo = applicationInfo;
    this.commonModelBuilder = commonModelBuilder;
  }

  @Override
  public Map<String, Object> buildSummaryModel(OneWeekBeforeDeletionEvent event) {
    Map<String, Object> model = new HashMap<>();
    model.put("applicationName", applicationInfo.getId());
    // Only the first participant supplies the organization id. The event must therefore carry at
    // least one participant, and that participant must be an EventParticipant or the cast fails
    // with ClassCastException.
    model.put("organizationId", ((EventParticipant) event.getParticipants().get(0)).getOrganizationId());
    return model;
  }
  @Override
  public Map<String, Object> buildModel(Integer organizationUnitId, OneWeekBeforeDeletionEvent event) throws TokenEncodingException {
    // The entries put below replace any entry the common model already holds under the same key.
    Map<String, Object> model = commonModelBuilder
        .buildModel(event.getBaseUrl(), -1, event.getEventType(), organizationUnitId);
    model.put("applicationName", applicationInfo.getId());
    model.put("userName", SubscriptionUtils.getUserName(organizationUnitId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", SubscriptionUtils.getOrganizationId(organizationUnitId, event));
    return model;
  }

  @Override
  public Map<String, Object> buildModelWithLogo(Integer organizationUnitId, OneWeekBeforeDeletionEvent event)
      throws TokenEncodingException {
    Map<String, Object> model = commonModelBuilder
        .buildModel(event.getBaseUrl(), -1, event.getEventType(), organizationUnitId);
    // The site title is used as the logo URL when it parses as an absolute URL. Otherwise it is
    // appended to the base URL, so a title of "img/logo.png", which has no protocol, becomes the
    // base URL followed by "img/logo.png".
    model.put("appLogoURL", EmailTemplates.resolveUrl(event.getBaseUrl(), applicationInfo.getTitle()));
    model.put("applicationName", applicationInfo.getId());
    model.put("userName", SubscriptionUtils.getUserName(organizationUnitId, event));
    model.put("subscriptionPage", event.getSubscriptionPage());
    model.put("organizationId", SubscriptionUtils.getOrganizationId(organizationUnitId, event));
    return model;
  }

  @Override
  public Set<Recipient> getRecipients(OneWeekBeforeDeletionEvent event) {
    // The recipients depend only on the event, not on an organization unit.
    return SubscriptionUtils.getRecipients(event);
  }
}
