/*
 * Turns user events into notification events for registration, repeated registration, password
 * reset and site role changes. convert selects a builder by event kind. Each builder reads the
 * user info DTO and the path-less URI from the event and sets its own event type value. The
 * role-change builder also asks the injected provider for the signed-in user, to name the actor
 * and to build the site comments URL. Unmatched kinds log an error and return null.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.event.UserAlreadyRegisteredEvent;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.event.UserRoleChangedEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.events.GenericSiteEvent;
import com.valtevik.webhelp.feedback.events.ResourceEvent;
import com.valtevik.webhelp.feedback.events.SimpleActivityEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring injects userService into this component. An instance made with new has a null provider,
 * and the role-change path then fails.
 */
@Component
public class UserEventMapper implements EventMapper<UserEvent> {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(UserEventMapper.class);
  
  /**
   * The service for getting information about the current user.
   */
  @Autowired
  private CurrentUserProviderImpl userService;
  
  /**
   * Build the {@link FeedbackEvent} notification.
   * 
   * @param event      The global event.
   * 
   * @return the notification.
   */
  @Override
  public FeedbackEvent convert(UserEvent event) {
    // Both registration kinds share one builder. USER_ALREADY_REGISTERED is cast without an
    // instanceof check. USER_ROLE_CHANGED also requires the UserRoleChangedEvent class and
    // otherwise falls through to the error log.
    EventKind kind = event.getType();
    
    FeedbackEvent notification = null;
    if (kind == EventKind.USER_REGISTERED || kind ==EventKind.USER_REGISTERED_FROM_COMMENTS_APP) {
      notification = buildUserEventNotification(event);
    } else if (kind == EventKind.USER_ALREADY_REGISTERED) {
      notification = buildUserAlreadyRegisteredNotification((UserAlreadyRegisteredEvent) event);
    } else if (kind == EventKind.USER_RESET_PASSWORD) {
      notification = buildPasswordResetNotification(event);
    } else if (kind == EventKind.USER_ROLE_CHANGED && event instanceof UserRoleChangedEvent) {
      notification = buildUserRoleChangedNotification((UserRoleChangedEvent) event);
    } else if (LOG.isErrorEnabled()) {
      // Reached for USER_ROLE_CHANGED on a plain UserEvent as well as for unknown kinds. The
      // method returns null in both cases.
      LOG.error("No event matches for the given event source");
    }
    
    return notification;
  }

  /**
   * Build the {@link FeedbackEvent} notification.
   * 
   * @param event      The global event.
   */
  private FeedbackEvent buildUserRoleChangedNotification(UserRoleChangedEvent event) {
    EventKind kind = event.getType();
    
    // The actor named in the notification is the signed-in user, not the event's user. The
    // provider is read again below for the organization, so both reads must see the same current
    // user.
    String userName = userService.getCurrentUser().getName();
    String uri = event.getUri();
    // getSite() must be non-null. The site supplies both the display name and the site ID for the
    // URL.
    String siteName = event.getSite().getName();
    // The URL combines the site ID, the stripped host URI and the current user's organization ID.
    // It uses no organization ID carried by the event.
    String commentsUrl = FeedbackUrls.buildSiteCommentsUrl(event.getSite().getSiteId(), uri, 
        userService.getCurrentUser().getOrganization().getOrganizationId());
    // The notification goes to the user whose role changed, identified by the ID and e-mail in the
    // event's DTO.
    Recipient recipient = new Recipient(
        event.getUserInfo().getUserId(), event.getUserInfo().getEmail());
    // UserRoleChangedEvent passes null as the message to its parent, so this is null for events
    // built through that constructor.
    String message = event.getMessage();
    // A role that maps to none of the five handled site roles leaves the event type null.
    EventType eventType = mapRoleToEventType(SiteRole.getRole(event.getRole()), message);
    
    return new ResourceEvent(kind, userName, siteName, recipient, message, eventType, commentsUrl, uri);
  }
  
  private static FeedbackEvent buildUserEventNotification(
      UserEvent event) {
    EventKind kind = event.getType();
    
    UserInfoDTO dto = event.getUserInfo();
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    
    String message = event.getMessage();
    String uri = event.getUri();
    // Here the organization ID comes only from the DTO. The already-registered builder also
    // forwards the event's separate organization ID.
    String organizationID = dto.getOrganizationID();
    EventType eventType = null;
    // Only the two registration kinds reach this method from convert. Any other kind
    // leaves eventType null.
    if(kind == EventKind.USER_REGISTERED) {
      eventType = EventType.USER_REGISTERED;
    } else if(kind == EventKind.USER_REGISTERED_FROM_COMMENTS_APP) {
      eventType = EventType.USER_REGISTERED_FROM_COMMENTS_APP;
    } else if(kind == EventKind.USER_ALREADY_REGISTERED) {
      eventType = EventType.USER_ALREADY_REGISTERED;
    }
    
    return new SimpleActivityEvent(kind, 
                                   name,
                                   email,
                                   userId, 
                                   organizationID, 
                                   message, 
                                   uri, eventType);
  }

  private static FeedbackEvent buildUserAlreadyRegisteredNotification(
      UserAlreadyRegisteredEvent event) {
    EventKind kind = event.getType();
    
    // The overridden getUserInfo returns the subclass field, which holds the same DTO object that
    // was given to the parent.
    com.valtevik.webhelp.feedback.user.UserInfoDTO dto = event.getUserInfo();
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    
    // Read from the parent. The subclass stores the same value in message2, which this builder
    // does not read.
    String message = event.getMessage();
    String uri = event.getUri();
    String organizationID = dto.getOrganizationID();
    // Fully qualified because the input event class has the same simple name. The role and the
    // event's organization ID follow the URI.
    return new com.valtevik.webhelp.feedback.events.UserAlreadyRegisteredEvent(kind,
                                          name,
                                          email,
                                          userId,
                                          organizationID, 
                                          message, 
                                          uri, 
                                          event.getRole(), 
                                          event.getOrganizationId());
  }
  
  private static FeedbackEvent buildPasswordResetNotification(UserEvent event) {
    EventKind kind = event.getType();
    
    UserInfoDTO dto = event.getUserInfo();
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    
    String message = event.getMessage();
    String uri = event.getUri();
    // The event type is fixed here rather than derived from the kind, and no organization ID is
    // passed for a password reset.
    EventType eventType = EventType.USER_RESET_PASSWORD;
    return new GenericSiteEvent(kind, 
                                name,
                                email,
                                userId, 
                                message, 
                                uri, eventType);
  }
  
  /**
   * Maps each of five site roles to its role-changed type. For example, ROLE_SITE_BANNED_USER
   * gives USER_ROLE_CHANGED_BANNED.
   */
  private static EventType mapRoleToEventType(SiteRole role, String message) {
    EventType eventType = null;
    switch (role) {
    case ROLE_SITE_ADMIN:
      eventType = EventType.USER_ROLE_CHANGED_ADMIN;
      break;
    case ROLE_SITE_BANNED_USER:
      eventType = EventType.USER_ROLE_CHANGED_BANNED;
      break;
    case ROLE_SITE_TRUSTED_USER:
      eventType = EventType.USER_ROLE_CHANGED_TRUSTED;
      break;
    case ROLE_SITE_MODERATOR:
      eventType = EventType.USER_ROLE_CHANGED_MODERATOR;
      break;
    case ROLE_SITE_USER:
      eventType = EventType.USER_ROLE_CHANGED_USER;
      break;
    // Any other role returns null, which ResourceEvent then receives as its event type.
    default:
      break;
    }
    
    return eventType;
  }
}
