/*
 * Turns organization events into notifications. handle reads the event type, casts the event to
 * the subclass expected for that type, and passes it to one converter that copies its fields into
 * a notification. Any other type is logged at error level and returns null, so callers must check
 * for null. The converters keep no state and read only the event.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.event.BaseEvent;
import com.valtevik.webhelp.feedback.event.MailEvent;
import com.valtevik.webhelp.feedback.event.OrganizationIdsEvent;
import com.valtevik.webhelp.feedback.event.OrganizationRoleEvent;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.OrganizationRoleNotification;
import com.valtevik.webhelp.feedback.events.OrganizationUserInvitationEvent;
import com.valtevik.webhelp.feedback.events.ProductInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OrganizationNotificationFactory implements EventHandler<BaseEvent> {

  private static final Logger logger = LoggerFactory.getLogger(OrganizationNotificationFactory.class);
  
  /**
   * Each handled type is tied to one event class, and the cast assumes that pairing; an event of
   * another class with that type throws ClassCastException.
   */
  @Override
  public Notification handle(final BaseEvent event) {
    EventType2 eventType = event.getType();
    Notification notification = null;
    if (eventType == EventType2.USER_RECOVER_ORGANIZATION_IDS) {
      notification = toRecoverNotification((OrganizationIdsEvent) event);
    } else if (eventType == EventType2.ORGANIZATION_INVITE_USER) {
      notification = toInviteNotification((MailEvent) event);
    }else if (eventType == EventType2.USER_ORGANIZATION_ROLE_CHANGED) {
      notification = toOrganizationRoleNotification((OrganizationRoleEvent) event);
    }    
    else {
      if (logger.isErrorEnabled()) {
        logger.error("No event matches for the given event source");
      }
    }
    return notification;
  }

  private Notification toOrganizationRoleNotification(final OrganizationRoleEvent event) {
    EventType2 eventType = event.getType();
    String userEmail = event.getUserEmail();
    String organization = event.getOrganization();
    String url = event.getUrl();
    String role = event.getRole();
    String userName = event.getUserName();
    // Argument order differs from the getters: email comes before organization, and url goes last.
    return new OrganizationRoleNotification(eventType, userEmail, organization, role, userName, url);
  }

  private Notification toInviteNotification(final MailEvent event) {
    EventType2 eventType = event.getType();
    String token = event.getToken();
    String name = event.getName();
    String url = event.getUrl();
    String body = event.getBody();
    String subject = event.getSubject();
    // The address goes last, after url.
    return new OrganizationUserInvitationEvent(eventType, token, name, subject, body, url, event.getEmail());
  }

  /**
   * Static because it reads only the event; the id list is passed on as the same list object.
   */
  private static Notification toRecoverNotification(final OrganizationIdsEvent event) {
    EventType2 eventType = event.getType();
    String email = event.getEmail();
    List<String> ids = event.getIds();
    String url = event.getUrl();
    return new ProductInfo(eventType, email, ids, url);
  }
  
}
