/*
 * Turns organization events into notification events. convert picks a builder by event kind, casts
 * the event to the class for that kind, and copies its getter values into the matching
 * notification constructor. The input and output base types share the simple name FeedbackEvent,
 * so the input type is written fully qualified. Kinds with no builder log an error and return
 * null.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.event.InviteEvent;
import com.valtevik.webhelp.feedback.event.OrganizationRoleChangedEvent;
import com.valtevik.webhelp.feedback.event.RecoverOrganizationIdsEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.OrganizationUserInvitationEvent;
import com.valtevik.webhelp.feedback.events.OrganizationUserRoleChangedEvent;
import com.valtevik.webhelp.feedback.events.UserRecoverOrganizationsEvent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OrganizationEventMapper implements EventMapper<com.valtevik.webhelp.feedback.event.FeedbackEvent> {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(OrganizationEventMapper.class);

  /**
   * Build the {@link FeedbackEvent} notification.
   * 
   * @param event      The global event.
   * 
   * @return the notification.
   */
  @Override
  public FeedbackEvent convert(com.valtevik.webhelp.feedback.event.FeedbackEvent event) {
    // Only the kind selects the branch. Each cast assumes the event object has the class that goes
    // with that kind, and a mismatch throws ClassCastException.
    EventKind kind = event.getType();
    
    // Stays null for an unmatched kind, so callers get null rather than an exception.
    FeedbackEvent notification = null;
    if (kind == EventKind.USER_RECOVER_ORGANIZATION_IDS) {
      notification = buildRecoverOrganizationIdsNotification((RecoverOrganizationIdsEvent) event);
    } else if (kind == EventKind.ORGANIZATION_INVITE_USER) {
      notification = buildInviteNotification((InviteEvent) event);
    } else if (kind == EventKind.USER_ORGANIZATION_ROLE_CHANGED) {
      notification = buildOrganizationRoleChangedNotification((OrganizationRoleChangedEvent) event);
    } else if (LOG.isErrorEnabled()) {
      // Reached only when no kind matched. The result stays null even when error logging is off.
      LOG.error("No event matches for the given event source");
    }
    
    return notification;
  }
  
  /**
   * Argument order here is new role, old role, e-mail, organization, URI. This differs from the
   * event's own constructor, so check it against the notification's signature when editing.
   */
  private FeedbackEvent buildOrganizationRoleChangedNotification(OrganizationRoleChangedEvent event) {
    EventKind kind = event.getType();
    
    String newRole = event.getNewRole();
    String oldRole = event.getOldRole();
    // Already reduced by the FeedbackEvent constructor: a URI with path /a/b and query x=1 keeps
    // only its scheme, host and port.
    String uri = event.getUri();
    String userEmail = event.getUserEmail();
    String organizationName = event.getOrganizationName();
    return new OrganizationUserRoleChangedEvent(kind,
                                                newRole,
                                                oldRole,
                                                userEmail,
                                                organizationName,
                                                uri);
  }
    
  /**
   * Build the {@link FeedbackEvent} notification for a user invite.
   * @param event      The global event.
   * @return the notification.
   */
  private FeedbackEvent buildInviteNotification(InviteEvent event) {
    EventKind kind = event.getType();
    
    String name = event.getName();
    String email = event.getEmail();
    String uri = event.getUri();
    String organizationName = event.getOrganizationName();
    String token = event.getToken();
    return new OrganizationUserInvitationEvent(kind,
                                                name,
                                                email,
                                                token,
                                                organizationName,
                                                uri, event.getRole());
  }
  
  /**
   * Needs no instance state. The organization ID list is forwarded as the same reference the event
   * holds.
   */
  private static FeedbackEvent buildRecoverOrganizationIdsNotification(
      RecoverOrganizationIdsEvent event) {
    EventKind kind = event.getType();
    
    String userEmail = event.getUserEmail();
    List organizationIds = event.getOrganizationIds();
    String uri = event.getUri();
    return new UserRecoverOrganizationsEvent(kind,
                                             userEmail,
                                             organizationIds,
                                             uri);
  }
}
