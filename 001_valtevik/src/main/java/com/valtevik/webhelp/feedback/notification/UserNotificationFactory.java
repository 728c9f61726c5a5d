/*
 * Turns user events into notifications. handle picks a converter by event type; each converter
 * copies the user's id, name and email from the event's UserInfoDTO, plus content and URL, and
 * most also set an EventType status. Only the role-change path reads the current user, through the
 * injected provider, so it needs a current user whose organization is set; the other converters
 * are static. An unmatched type is logged and yields null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.event.UserRegisteredEvent;
import com.valtevik.webhelp.feedback.event.UserRoleChangedEvent;
import com.valtevik.webhelp.feedback.events.AlreadyRegisteredNotification;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.EventUrlBuilder;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.ResetPasswordNotification;
import com.valtevik.webhelp.feedback.events.RoleChangedNotification;
import com.valtevik.webhelp.feedback.events.UserRegisteredNotification;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Processor for user events.
 */
@Component
public class UserNotificationFactory implements EventHandler<UserEvent> {

  private static final Logger logger = LoggerFactory.getLogger(UserNotificationFactory.class);
  
  /**
   * Field-injected by Spring; only toRoleChangedNotification uses it.
   */
  @Autowired
  private CurrentUserProviderImpl userService;


  /**
   * Both registration types share one converter, which then picks the status.
   * USER_ALREADY_REGISTERED casts to UserRegisteredEvent without a check. USER_ROLE_CHANGED is
   * also tested with instanceof, so a plain UserEvent of that type falls to the error branch and
   * returns null.
   */
  @Override
  public Notification handle(final UserEvent event) {
    EventType2 eventType = event.getType();
    Notification notification = null;
    if (eventType == EventType2.USER_REGISTERED || eventType == EventType2.USER_REGISTERED_FROM_COMMENTS_APP) {
      notification = toRegisteredNotification(event);
    } else if (eventType == EventType2.USER_ALREADY_REGISTERED) {
      notification = toAlreadyRegisteredNotification((UserRegisteredEvent) event);
    } else if (eventType == EventType2.USER_RESET_PASSWORD) {
      notification = toResetPasswordNotification(event);
    } else if (eventType == EventType2.USER_ROLE_CHANGED && event instanceof UserRoleChangedEvent) {
      notification = toRoleChangedNotification((UserRoleChangedEvent) event);
    } else {
      if (logger.isErrorEnabled()) {
        logger.error("No event matches for the given event source");
      }
    }
    return notification;
  }

  private Notification toRoleChangedNotification(final UserRoleChangedEvent event) {
    EventType2 eventType = event.getType();
    // The name comes from the current user, while the recipient below comes from the event's user.
    String userName = userService.getCurrentUser().getName();
    String url = event.getUrl();
    String siteName = event.getSite().getName();
    // getCurrentUser is called again here for the organization id; EventUrlBuilder combines it
    // with the site id and url, and the plain url is also passed on separately.
    String eventUrl = EventUrlBuilder.build(event.getSite().getSiteId(), url ,userService.getCurrentUser().getOrganization().getOrganizationId());
    Recipient recipient = new Recipient(event.getUser().getUserId(), event.getUser().getEmail());
    String content = event.getContent();
    // SiteRole.getRole turns the role string into an enum; content is null for every
    // UserRoleChangedEvent.
    EventType status = roleToStatus(SiteRole.getRole(event.getRole()), content);    
    
    return new RoleChangedNotification(eventType, userName, siteName, recipient, content, status, eventUrl, url);
  }

  private static Notification toRegisteredNotification(final UserEvent event) {
    EventType2 eventType = event.getType();
    UserInfoDTO dto = event.getUser();    
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    String content = event.getContent();
    String url = event.getUrl();
    EventType status = null;
    // Maps the incoming type to the matching status; for example,
    // USER_REGISTERED_FROM_COMMENTS_APP gives EventType.USER_REGISTERED_FROM_COMMENTS_APP, and a
    // type outside the three leaves status null.
    if (eventType == EventType2.USER_REGISTERED) {
      status = EventType.USER_REGISTERED;
    } else if (eventType == EventType2.USER_REGISTERED_FROM_COMMENTS_APP) {
      status = EventType.USER_REGISTERED_FROM_COMMENTS_APP;
    } else if (eventType == EventType2.USER_ALREADY_REGISTERED) {
      status = EventType.USER_ALREADY_REGISTERED;
    }
    String organizationID = dto.getOrganizationID();
    return new UserRegisteredNotification(eventType, name, email, userId, organizationID, content, url, status);
  }

  private static Notification toAlreadyRegisteredNotification(final UserRegisteredEvent event) {
    EventType2 eventType = event.getType();
    // UserRegisteredEvent overrides getUser to return its own field, the same DTO that was passed
    // to super.
    UserInfoDTO dto = event.getUser();    
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    String content = event.getContent();
    String url = event.getUrl();
    String organizationID = dto.getOrganizationID();
    // Unlike the registered notification, this one gets no status; it gets the role and subject
    // that only UserRegisteredEvent holds.
    return new AlreadyRegisteredNotification(eventType, name, email, userId, organizationID, content, url, event.getRole(), event.getSubject());
  }
         

  private static Notification toResetPasswordNotification(final UserEvent event) {
    EventType2 eventType = event.getType();
    UserInfoDTO dto = event.getUser();    
    Integer userId = dto.getUserId();
    String name = dto.getName();
    String email = dto.getEmail();
    String content = event.getContent();
    String url = event.getUrl();
    // Fixed status, since handle routes only USER_RESET_PASSWORD here.
    EventType status = EventType.USER_RESET_PASSWORD;
    return new ResetPasswordNotification(eventType, name, email, userId, content, url, status);
  }

  /**
   * Maps a SiteRole to its USER_ROLE_CHANGED_* status; for example, ROLE_SITE_MODERATOR gives
   * USER_ROLE_CHANGED_MODERATOR, and any other role gives null.
   */
  private static EventType roleToStatus(SiteRole role, final String content) {
    EventType status = null;
    // Switching on a null role throws NullPointerException, so getRole must resolve the role
    // string to a value.
    switch (role) {
    case ROLE_SITE_ADMIN:
      status = EventType.USER_ROLE_CHANGED_ADMIN; 
      break;
    case ROLE_SITE_BANNED_USER:
      status = EventType.USER_ROLE_CHANGED_BANNED;
      break; 
    case ROLE_SITE_TRUSTED_USER:
      status = EventType.USER_ROLE_CHANGED_TRUSTED;
      break;
    case ROLE_SITE_MODERATOR: 
      status = EventType.USER_ROLE_CHANGED_MODERATOR;
      break;
    case ROLE_SITE_USER: 
      status = EventType.USER_ROLE_CHANGED_USER;
      break;
    default:
      break;
    }
    return status;
  }
  
}
