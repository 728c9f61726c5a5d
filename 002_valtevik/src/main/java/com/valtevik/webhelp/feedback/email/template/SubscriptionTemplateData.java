/*
 * Supplies template parameters for a permanent deletion notice. Both body sets start from the
 * unsubscribe values UnsubscribeLinkBuilder builds for the event URL, event type and recipient
 * user. They then add the application name and the per-recipient name and e-mail found through
 * RecipientUtils. The extended set also adds the logo resolved against the event URL, and
 * recipients are those RecipientUtils draws from the event.
 */
package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.PermanentDeletionNoticeEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SubscriptionTemplateData  implements TemplateParams<PermanentDeletionNoticeEvent> {

  private AppConfig applicationInfo;
  
  private UnsubscribeLinkBuilder templateBuilder;
  
  public SubscriptionTemplateData(AppConfig applicationInfo, UnsubscribeLinkBuilder templateBuilder) {
    super();
    this.applicationInfo = applicationInfo;
    this.templateBuilder = templateBuilder;
  }
  
  @Override
  public Map<String, Object> basicParams(PermanentDeletionNoticeEvent event) {
    Map<String, Object> params = new HashMap<>();
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    // Reads the role of the first item, so the event needs at least one item.
    params.put(TemplateParameters.ORGANIZATION_ID, event.getItems().get(0).getRole());
    return params;
  }
  
  @Override
  public Map<String, Object> templateParams(Integer userId, PermanentDeletionNoticeEvent event) throws TokenGenerationException {
    // Values put after this call overwrite any same-named keys the unsubscribe builder returned.
    Map<String, Object> params = templateBuilder.unsubscribeParams(event.getUrl(), -1, event.getType(), userId);
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    params.put(TemplateParameters.USER_NAME, RecipientUtils.nameFor(userId, event));
    params.put(TemplateParameters.SUBSCRIPTION_PAGE, event.getTitle());
    params.put(TemplateParameters.ORGANIZATION_ID, RecipientUtils.emailFor(userId, event));
    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, PermanentDeletionNoticeEvent event) throws TokenGenerationException {
    // Same start as templateParams; the only extra is the logo URL, which gets the event URL as
    // prefix when the configured logo is not absolute.
    Map<String, Object> params = templateBuilder.unsubscribeParams(event.getUrl(), -1, event.getType(), userId);
    params.put(TemplateParameters.APP_LOGO_URL,  TemplateUtils.resolveUrl(event.getUrl(), applicationInfo.getLogoUrl()));
    params.put(TemplateParameters.APPLICATION_NAME, applicationInfo.getApplicationName());
    params.put(TemplateParameters.USER_NAME, RecipientUtils.nameFor(userId, event));
    params.put(TemplateParameters.SUBSCRIPTION_PAGE, event.getTitle());
    params.put(TemplateParameters.ORGANIZATION_ID, RecipientUtils.emailFor(userId, event));
    return params;
  }

  @Override
  public Set<Recipient> recipients(PermanentDeletionNoticeEvent event) {
    return RecipientUtils.recipientsOf(event);
  }

  
}
