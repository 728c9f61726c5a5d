/*
 * Supplies email template params and recipients for a site-edited event through SiteMailContext.
 * The short params come straight from that builder. The full params add the site's moderation and
 * anonymous-access settings and its new name. Recipients are the role holders for the site and
 * event type, copied into a new set from which the user matching the action user name and email is
 * dropped.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to {@link SiteEditedEvent} messages.
 */
public class SiteNotificationParams implements NotificationProvider<SiteEditedEvent> {

  /**
   * Used to build the params for the email templates.
   */
  private SiteMailContext siteParamsBuilder;

  /**
   * Repository used only to look up recipients: the role holders for the site and the user to
   * exclude.
   */
  private FeedbackRepository commentRepository;

  /**
   * Constructor.
   * 
   * @param siteParamsBuilder      Site params builder.
   * @param userRepository Users and comments repository.
   */
  public SiteNotificationParams(final SiteMailContext siteParamsBuilder,
      FeedbackRepository userRepository) {
    this.siteParamsBuilder = siteParamsBuilder;
    this.commentRepository = userRepository;
  }

  @Override
  public Map<String, Object> createBaseParams(SiteEditedEvent site) {
    return siteParamsBuilder.createSummaryParams(site);
  }

  @Override
  public Map<String, Object> createParams(final Integer creatorId, SiteEditedEvent notification)
      throws TokenEncodingException {
    return siteParamsBuilder.createParams(notification, creatorId);
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId,
      SiteEditedEvent notification) throws TokenEncodingException {
    Map<String, Object> params = siteParamsBuilder.createParams(notification, creatorId);
    
    params.put("siteModeration", notification.getSiteModeration());
    params.put("siteAllowAnonymous", notification.getSiteAllowAnonymous());
    params.put("newSiteName", notification.getNewSiteName());
    
    return params;
  }

  @Override
  public Set<Recipient> getRecipients(SiteEditedEvent notification) {
    Integer siteId = notification.getSiteId();
    EventType type = notification.getEventType();

    Set<Recipient> recipients = new HashSet<>();
    // Copying into a new HashSet means the removal below touches only this local set, not the
    // collection the repository returned; a null lookup result removes nothing.
    recipients.addAll(commentRepository.findBySiteAndRole(siteId, type));

    Recipient actionUser = commentRepository.findByNameAndEmail(notification.getActionUserName(),
        notification.getActionUserEmail());
    recipients.remove(actionUser);
    return recipients;
  }
}
