/*
 * Copies email notification preference flags in both directions between the transfer object and
 * two stored entity kinds, one keyed by user and one keyed by user and site. It also copies the
 * release and event flags of the application notification entity into its own transfer object.
 * Every method is static and keeps no state, and the constructor is private, so callers use the
 * class directly rather than an instance. The four email methods copy the same set of flags in the
 * same grouped order. A flag added to the transfer object must be added to each of them, or that
 * path leaves it at the target's default.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.ApplicationNotifications;
import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;

import org.springframework.stereotype.Component;

/**
 * Class used to convert between notification DTOs and entities
 * 
 *
 */
@Component
public final class NotificationsDTOConverter {

  /**
   * Constructor for utility class
   */
  private NotificationsDTOConverter() {
    // Do nothing
  }

  /**
   * Builds the per-user entity from the request object, with the owner id taken from the argument;
   * a null DTO fails on the first getter call with a NullPointerException.
   */
  public static EmailNotifications convertFromUserDTO(EmailNotificationsDTO emailNotificationsDTO,
      int userId) {
    EmailNotifications userNotifications = new EmailNotifications();

    userNotifications.setUserId(userId);
    // Values pass straight through with no null checks, defaults or derivation, so the entity
    // holds exactly what the DTO held.
    userNotifications.setUserNotifications(emailNotificationsDTO.getUserNotifications());
    userNotifications.setCommentReply(emailNotificationsDTO.getCommentReply());
    userNotifications.setPageComment(emailNotificationsDTO.getPageComment());
    userNotifications.setMemberCommentResolved(emailNotificationsDTO.getMemberCommentResolved());

    // Moderator-related flags, kept in the same order as in the other three email methods so the
    // copies can be compared line by line.
    userNotifications.setModeratorNotifications(emailNotificationsDTO.getModeratorNotifications());
    userNotifications
        .setCommentAddedNeedsModeration(emailNotificationsDTO.getCommentAddedNeedsModeration());
    userNotifications.setCommentApproved(emailNotificationsDTO.getCommentApproved());
    userNotifications.setCommentAdded(emailNotificationsDTO.getCommentAdded());
    userNotifications.setCommentEdited(emailNotificationsDTO.getCommentEdited());
    userNotifications.setCommentDeleted(emailNotificationsDTO.getCommentDeleted());
    userNotifications.setCommentRejected(emailNotificationsDTO.getCommentRejected());

    userNotifications.setCommentRestored(emailNotificationsDTO.getCommentRestored());
    userNotifications.setCommentResolved(emailNotificationsDTO.getCommentResolved());
    userNotifications.setCommentReopened(emailNotificationsDTO.getCommentReopened());

    // No condition is applied to these admin site and version flags; every flag is copied whatever
    // its value.
    userNotifications.setAdminNotifications(emailNotificationsDTO.getAdminNotifications());
    userNotifications.setSiteEdited(emailNotificationsDTO.getSiteEdited());
    userNotifications.setSiteDeleted(emailNotificationsDTO.getSiteDeleted());
    userNotifications.setVersionAdded(emailNotificationsDTO.getVersionAdded());
    userNotifications.setVersionEdited(emailNotificationsDTO.getVersionEdited());
    userNotifications.setVersionDeleted(emailNotificationsDTO.getVersionDeleted());

    userNotifications
        .setAdminRatingsNotifications(emailNotificationsDTO.getAdminRatingsNotifications());
    // The AI-threads flag closes the list and appears in each of the four email methods.
    userNotifications.setAdminAIThreadsNotifications(emailNotificationsDTO.getAdminAIThreadsNotifications());

    return userNotifications;
  }

  /**
   * Per-site variant of the conversion above: the same flags plus a site id, with both ids passed
   * in as Integer objects and set as given without any check.
   */
  public static UserSiteEmailNotifications convertFromDTO(EmailNotificationsDTO emailNotificationsDTO,
      Integer userId, Integer siteId) {
    UserSiteEmailNotifications notifications = new UserSiteEmailNotifications();

    notifications.setUserId(userId);
    // The site id is what this entity adds over the per-user one; the flag copying that follows
    // matches convertFromUserDTO.
    notifications.setSiteId(siteId);
    notifications.setUserNotifications(emailNotificationsDTO.getUserNotifications());
    notifications.setCommentReply(emailNotificationsDTO.getCommentReply());
    notifications.setPageComment(emailNotificationsDTO.getPageComment());
    notifications.setMemberCommentResolved(emailNotificationsDTO.getMemberCommentResolved());

    notifications.setModeratorNotifications(emailNotificationsDTO.getModeratorNotifications());
    notifications
        .setCommentAddedNeedsModeration(emailNotificationsDTO.getCommentAddedNeedsModeration());
    notifications.setCommentApproved(emailNotificationsDTO.getCommentApproved());
    notifications.setCommentAdded(emailNotificationsDTO.getCommentAdded());
    notifications.setCommentEdited(emailNotificationsDTO.getCommentEdited());
    notifications.setCommentDeleted(emailNotificationsDTO.getCommentDeleted());
    notifications.setCommentRejected(emailNotificationsDTO.getCommentRejected());

    notifications.setCommentRestored(emailNotificationsDTO.getCommentRestored());
    notifications.setCommentResolved(emailNotificationsDTO.getCommentResolved());
    notifications.setCommentReopened(emailNotificationsDTO.getCommentReopened());

    notifications.setAdminNotifications(emailNotificationsDTO.getAdminNotifications());
    notifications.setSiteEdited(emailNotificationsDTO.getSiteEdited());
    notifications.setSiteDeleted(emailNotificationsDTO.getSiteDeleted());
    notifications.setVersionAdded(emailNotificationsDTO.getVersionAdded());
    notifications.setVersionEdited(emailNotificationsDTO.getVersionEdited());
    notifications.setVersionDeleted(emailNotificationsDTO.getVersionDeleted());

    notifications.setAdminRatingsNotifications(emailNotificationsDTO.getAdminRatingsNotifications());
    notifications.setAdminAIThreadsNotifications(emailNotificationsDTO.getAdminAIThreadsNotifications());

    return notifications;
  }

  /**
   * Reverse of convertFromUserDTO: it copies only the flags into a new DTO, and no id from the
   * entity is carried over.
   */
  public static EmailNotificationsDTO convertFromUser(EmailNotifications userNotifications) {
    EmailNotificationsDTO emailNotificationsDTO = new EmailNotificationsDTO();

    // Getter values are copied as returned; no field is derived or defaulted on the way back
    // either.
    emailNotificationsDTO.setUserNotifications(userNotifications.getUserNotifications());
    emailNotificationsDTO.setCommentReply(userNotifications.getCommentReply());
    emailNotificationsDTO.setPageComment(userNotifications.getPageComment());
    emailNotificationsDTO.setMemberCommentResolved(userNotifications.getMemberCommentResolved());

    emailNotificationsDTO.setModeratorNotifications(userNotifications.getModeratorNotifications());
    emailNotificationsDTO
        .setCommentAddedNeedsModeration(userNotifications.getCommentAddedNeedsModeration());
    emailNotificationsDTO.setCommentApproved(userNotifications.getCommentApproved());
    emailNotificationsDTO.setCommentAdded(userNotifications.getCommentAdded());
    emailNotificationsDTO.setCommentEdited(userNotifications.getCommentEdited());
    emailNotificationsDTO.setCommentDeleted(userNotifications.getCommentDeleted());
    emailNotificationsDTO.setCommentRejected(userNotifications.getCommentRejected());

    emailNotificationsDTO.setCommentRestored(userNotifications.getCommentRestored());
    emailNotificationsDTO.setCommentResolved(userNotifications.getCommentResolved());
    emailNotificationsDTO.setCommentReopened(userNotifications.getCommentReopened());

    emailNotificationsDTO.setAdminNotifications(userNotifications.getAdminNotifications());
    emailNotificationsDTO.setSiteEdited(userNotifications.getSiteEdited());
    emailNotificationsDTO.setSiteDeleted(userNotifications.getSiteDeleted());
    emailNotificationsDTO.setVersionAdded(userNotifications.getVersionAdded());
    emailNotificationsDTO.setVersionEdited(userNotifications.getVersionEdited());
    emailNotificationsDTO.setVersionDeleted(userNotifications.getVersionDeleted());

    emailNotificationsDTO
        .setAdminRatingsNotifications(userNotifications.getAdminRatingsNotifications());
    emailNotificationsDTO.setAdminAIThreadsNotifications(userNotifications.getAdminAIThreadsNotifications());

    return emailNotificationsDTO;
  }

  /**
   * Reverse of convertFromDTO; like convertFromUser it copies only the flags and drops the user
   * and site ids, so per-site and per-user entities with equal flags yield DTOs with the same
   * field values.
   */
  public static EmailNotificationsDTO convertFromUserSite(UserSiteEmailNotifications userNotifications) {
    EmailNotificationsDTO emailNotificationsDTO = new EmailNotificationsDTO();

    emailNotificationsDTO.setUserNotifications(userNotifications.getUserNotifications());
    emailNotificationsDTO.setCommentReply(userNotifications.getCommentReply());
    emailNotificationsDTO.setPageComment(userNotifications.getPageComment());
    emailNotificationsDTO.setMemberCommentResolved(userNotifications.getMemberCommentResolved());

    emailNotificationsDTO.setModeratorNotifications(userNotifications.getModeratorNotifications());
    emailNotificationsDTO
      .setCommentAddedNeedsModeration(userNotifications.getCommentAddedNeedsModeration());
    emailNotificationsDTO.setCommentApproved(userNotifications.getCommentApproved());
    emailNotificationsDTO.setCommentAdded(userNotifications.getCommentAdded());
    emailNotificationsDTO.setCommentEdited(userNotifications.getCommentEdited());
    emailNotificationsDTO.setCommentDeleted(userNotifications.getCommentDeleted());
    emailNotificationsDTO.setCommentRejected(userNotifications.getCommentRejected());

    emailNotificationsDTO.setCommentRestored(userNotifications.getCommentRestored());
    emailNotificationsDTO.setCommentResolved(userNotifications.getCommentResolved());
    emailNotificationsDTO.setCommentReopened(userNotifications.getCommentReopened());

    emailNotificationsDTO.setAdminNotifications(userNotifications.getAdminNotifications());
    emailNotificationsDTO.setSiteEdited(userNotifications.getSiteEdited());
    emailNotificationsDTO.setSiteDeleted(userNotifications.getSiteDeleted());
    emailNotificationsDTO.setVersionAdded(userNotifications.getVersionAdded());
    emailNotificationsDTO.setVersionEdited(userNotifications.getVersionEdited());
    emailNotificationsDTO.setVersionDeleted(userNotifications.getVersionDeleted());

    emailNotificationsDTO
        .setAdminRatingsNotifications(userNotifications.getAdminRatingsNotifications());
    emailNotificationsDTO.setAdminAIThreadsNotifications(userNotifications.getAdminAIThreadsNotifications());

    return emailNotificationsDTO;
  }

  /**
   * Unlike the email methods, this one accepts a null entity and then returns a new DTO with its
   * fields at the DTO's own defaults, so callers need no null check.
   */
  public static ApplicationReleaseNotificationsDTO convertFromFeedbackNotifications(ApplicationNotifications notificationsEntity) {
    ApplicationReleaseNotificationsDTO notificationsDTO = new ApplicationReleaseNotificationsDTO();

    if (notificationsEntity != null) {
      notificationsDTO.setReleaseNotifications(notificationsEntity.getReleaseNotifications());
      notificationsDTO.setEventsNotifications(notificationsEntity.getEventsNotifications());
    }

    return notificationsDTO;
  }
}
