/*
 * Converts notification settings between the web DTOs and the database entities, copying field by
 * field. Two methods turn an EmailNotificationsDTO into an entity: EmailNotifications keyed by a
 * user id, or UserSiteEmailNotifications keyed by both a user id and a site id. Two matching
 * methods turn each entity back into the same DTO type and drop the ids. A fifth method maps
 * ApplicationNotifications to the two-field release DTO and tolerates a null entity. No state is
 * kept; each call builds and returns one new object, so the methods can be called in any order.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.ApplicationNotifications;
import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;

import org.springframework.stereotype.Component;

/**
 * Every method is static, and the class is final with a private constructor, so callers invoke the
 * methods on the class itself rather than on an injected instance.
 */
@Component
public final class NotificationsDTOConverter {
  /**
   * Private constructor to hide the implicit one.
   */
  private NotificationsDTOConverter() {
    // Nothing to do.
  }
  
  /**
   * DTO -> User entity
   * 
   * @param emailNotificationsDTO
   *          DTO object.
   * @param userId
   *          User id.
   * @return The user entity.
   */
  public static EmailNotifications convertFromUserDTO(EmailNotificationsDTO emailNotificationsDTO,
      int userId) {
    // A fresh entity is built on each call instead of updating a stored one. The entity's own
    // defaults remain for any of its fields that are set neither here nor among the 22 switches.
    EmailNotifications emailNotifications = new EmailNotifications();
    // The user id comes from the caller because the DTO carries none. A request body therefore
    // cannot choose which user's settings it writes.
    emailNotifications.setUserId(userId);
    // A null DTO fails with a NullPointerException here, on the first getter, before any value is
    // copied.
    emailNotifications.setUserNotifications(emailNotificationsDTO.getUserNotifications());
    emailNotifications.setCommentReply(emailNotificationsDTO.getCommentReply());
    emailNotifications.setPageComment(emailNotificationsDTO.getPageComment());
    // memberCommentResolved is copied here with the user switches, not in the DTO's admin order.
    // Each setter is independent, so the order of the 22 copies has no effect on the result.
    emailNotifications.setMemberCommentResolved(emailNotificationsDTO.getMemberCommentResolved());
    emailNotifications.setModeratorNotifications(emailNotificationsDTO.getModeratorNotifications());
    emailNotifications.setCommentAddedNeedsModeration(emailNotificationsDTO.getCommentAddedNeedsModeration());
    emailNotifications.setCommentApproved(emailNotificationsDTO.getCommentApproved());
    emailNotifications.setCommentAdded(emailNotificationsDTO.getCommentAdded());
    emailNotifications.setCommentEdited(emailNotificationsDTO.getCommentEdited());
    emailNotifications.setCommentDeleted(emailNotificationsDTO.getCommentDeleted());
    emailNotifications.setCommentRejected(emailNotificationsDTO.getCommentRejected());
    emailNotifications.setCommentRestored(emailNotificationsDTO.getCommentRestored());
    emailNotifications.setCommentResolved(emailNotificationsDTO.getCommentResolved());
    emailNotifications.setCommentReopened(emailNotificationsDTO.getCommentReopened());
    emailNotifications.setAdminNotifications(emailNotificationsDTO.getAdminNotifications());
    emailNotifications.setSiteEdited(emailNotificationsDTO.getSiteEdited());
    emailNotifications.setSiteDeleted(emailNotificationsDTO.getSiteDeleted());
    emailNotifications.setVersionAdded(emailNotificationsDTO.getVersionAdded());
    emailNotifications.setVersionEdited(emailNotificationsDTO.getVersionEdited());
    emailNotifications.setVersionDeleted(emailNotificationsDTO.getVersionDeleted());
    emailNotifications.setAdminRatingsNotifications(emailNotificationsDTO.getAdminRatingsNotifications());
    emailNotifications.setAdminAIThreadsNotifications(emailNotificationsDTO.getAdminAIThreadsNotifications());
    // All 22 DTO switches have now been copied. A switch added to the DTO but not here would reach
    // the entity unset.
    return emailNotifications;
  }
  
  /**
   * This does the same 22-field copy as convertFromUserDTO, but targets the per-site entity and
   * takes boxed Integer ids, which are passed on as given, null included.
   */
  public static UserSiteEmailNotifications convertFromDTO(EmailNotificationsDTO emailNotificationsDTO,
      Integer userId, Integer siteId) {
    UserSiteEmailNotifications emailNotifications = new UserSiteEmailNotifications();
    // Both ids come from the caller. The site id is what separates this row from the user-wide
    // EmailNotifications row built by convertFromUserDTO.
    emailNotifications.setUserId(userId);
    emailNotifications.setSiteId(siteId);
    emailNotifications.setUserNotifications(emailNotificationsDTO.getUserNotifications());
    emailNotifications.setCommentReply(emailNotificationsDTO.getCommentReply());
    emailNotifications.setPageComment(emailNotificationsDTO.getPageComment());
    emailNotifications.setMemberCommentResolved(emailNotificationsDTO.getMemberCommentResolved());
    emailNotifications.setModeratorNotifications(emailNotificationsDTO.getModeratorNotifications());
    emailNotifications.setCommentAddedNeedsModeration(emailNotificationsDTO.getCommentAddedNeedsModeration());
    emailNotifications.setCommentApproved(emailNotificationsDTO.getCommentApproved());
    emailNotifications.setCommentAdded(emailNotificationsDTO.getCommentAdded());
    emailNotifications.setCommentEdited(emailNotificationsDTO.getCommentEdited());
    emailNotifications.setCommentDeleted(emailNotificationsDTO.getCommentDeleted());
    emailNotifications.setCommentRejected(emailNotificationsDTO.getCommentRejected());
    emailNotifications.setCommentRestored(emailNotificationsDTO.getCommentRestored());
    emailNotifications.setCommentResolved(emailNotificationsDTO.getCommentResolved());
    emailNotifications.setCommentReopened(emailNotificationsDTO.getCommentReopened());
    emailNotifications.setAdminNotifications(emailNotificationsDTO.getAdminNotifications());
    emailNotifications.setSiteEdited(emailNotificationsDTO.getSiteEdited());
    emailNotifications.setSiteDeleted(emailNotificationsDTO.getSiteDeleted());
    emailNotifications.setVersionAdded(emailNotificationsDTO.getVersionAdded());
    emailNotifications.setVersionEdited(emailNotificationsDTO.getVersionEdited());
    emailNotifications.setVersionDeleted(emailNotificationsDTO.getVersionDeleted());
    emailNotifications.setAdminRatingsNotifications(emailNotificationsDTO.getAdminRatingsNotifications());
    // Keep this list in step with convertFromUserDTO; the two methods must copy the same switches,
    // or user-wide and per-site settings would drift apart.
    emailNotifications.setAdminAIThreadsNotifications(emailNotificationsDTO.getAdminAIThreadsNotifications());
    return emailNotifications;
  }

  /**
   * User entity -> DTO
   * 
   * @param emailNotifications
   *          User entity.
   * @return The DTO object.
   */
  public static EmailNotificationsDTO convertFromUser(EmailNotifications emailNotifications) {
    // This reverses convertFromUserDTO: the user id is not carried over, and each Boolean is
    // copied as the entity returns it, so a null in the entity becomes a null in the DTO. A null
    // entity fails with a NullPointerException on the first getter.
    EmailNotificationsDTO emailNotificationsDTO = new EmailNotificationsDTO();
    emailNotificationsDTO.setUserNotifications(emailNotifications.getUserNotifications());
    emailNotificationsDTO.setCommentReply(emailNotifications.getCommentReply());
    emailNotificationsDTO.setPageComment(emailNotifications.getPageComment());
    // memberCommentResolved is again copied among the user switches, mirroring the order used in
    // the entity-building methods.
    emailNotificationsDTO.setMemberCommentResolved(emailNotifications.getMemberCommentResolved());
    emailNotificationsDTO.setModeratorNotifications(emailNotifications.getModeratorNotifications());
    emailNotificationsDTO.setCommentAddedNeedsModeration(emailNotifications.getCommentAddedNeedsModeration());
    emailNotificationsDTO.setCommentApproved(emailNotifications.getCommentApproved());
    emailNotificationsDTO.setCommentAdded(emailNotifications.getCommentAdded());
    emailNotificationsDTO.setCommentEdited(emailNotifications.getCommentEdited());
    emailNotificationsDTO.setCommentDeleted(emailNotifications.getCommentDeleted());
    emailNotificationsDTO.setCommentRejected(emailNotifications.getCommentRejected());
    emailNotificationsDTO.setCommentRestored(emailNotifications.getCommentRestored());
    emailNotificationsDTO.setCommentResolved(emailNotifications.getCommentResolved());
    emailNotificationsDTO.setCommentReopened(emailNotifications.getCommentReopened());
    emailNotificationsDTO.setAdminNotifications(emailNotifications.getAdminNotifications());
    emailNotificationsDTO.setSiteEdited(emailNotifications.getSiteEdited());
    emailNotificationsDTO.setSiteDeleted(emailNotifications.getSiteDeleted());
    emailNotificationsDTO.setVersionAdded(emailNotifications.getVersionAdded());
    emailNotificationsDTO.setVersionEdited(emailNotifications.getVersionEdited());
    emailNotificationsDTO.setVersionDeleted(emailNotifications.getVersionDeleted());
    emailNotificationsDTO.setAdminRatingsNotifications(emailNotifications.getAdminRatingsNotifications());
    emailNotificationsDTO.setAdminAIThreadsNotifications(emailNotifications.getAdminAIThreadsNotifications());
    // The returned DTO is never validated here, so its @NotNull rules do not guard values read
    // from the database.
    return emailNotificationsDTO;
  }
  
  /**
   * This returns the same DTO type as convertFromUser, so a caller cannot tell whether the
   * settings came from the user-wide row or a per-site row. Both the user id and the site id are
   * dropped.
   */
  public static EmailNotificationsDTO convertFromUserSite(UserSiteEmailNotifications userSiteNotifications) {
    EmailNotificationsDTO emailNotificationsDTO = new EmailNotificationsDTO();
    emailNotificationsDTO.setUserNotifications(userSiteNotifications.getUserNotifications());
    emailNotificationsDTO.setCommentReply(userSiteNotifications.getCommentReply());
    emailNotificationsDTO.setPageComment(userSiteNotifications.getPageComment());
    emailNotificationsDTO.setMemberCommentResolved(userSiteNotifications.getMemberCommentResolved());
    emailNotificationsDTO.setModeratorNotifications(userSiteNotifications.getModeratorNotifications());
    emailNotificationsDTO.setCommentAddedNeedsModeration(userSiteNotifications.getCommentAddedNeedsModeration());
    emailNotificationsDTO.setCommentApproved(userSiteNotifications.getCommentApproved());
    emailNotificationsDTO.setCommentAdded(userSiteNotifications.getCommentAdded());
    emailNotificationsDTO.setCommentEdited(userSiteNotifications.getCommentEdited());
    emailNotificationsDTO.setCommentDeleted(userSiteNotifications.getCommentDeleted());
    emailNotificationsDTO.setCommentRejected(userSiteNotifications.getCommentRejected());
    emailNotificationsDTO.setCommentRestored(userSiteNotifications.getCommentRestored());
    emailNotificationsDTO.setCommentResolved(userSiteNotifications.getCommentResolved());
    emailNotificationsDTO.setCommentReopened(userSiteNotifications.getCommentReopened());
    emailNotificationsDTO.setAdminNotifications(userSiteNotifications.getAdminNotifications());
    emailNotificationsDTO.setSiteEdited(userSiteNotifications.getSiteEdited());
    emailNotificationsDTO.setSiteDeleted(userSiteNotifications.getSiteDeleted());
    emailNotificationsDTO.setVersionAdded(userSiteNotifications.getVersionAdded());
    emailNotificationsDTO.setVersionEdited(userSiteNotifications.getVersionEdited());
    emailNotificationsDTO.setVersionDeleted(userSiteNotifications.getVersionDeleted());
    emailNotificationsDTO.setAdminRatingsNotifications(userSiteNotifications.getAdminRatingsNotifications());
    emailNotificationsDTO.setAdminAIThreadsNotifications(userSiteNotifications.getAdminAIThreadsNotifications());
    // The 22 copies above must match convertFromUser field for field so that both entity types
    // round-trip through the DTO the same way.
    return emailNotificationsDTO;
  }

  /**
   * ApplicationNotifications -> ApplicationReleaseNotificationsDTO
   * 
   * @param feedbackNotifications 
   *          Application notifications entity, may be null.
   * @return The DTO object.
   */
  public static ApplicationReleaseNotificationsDTO convertFromFeedbackNotifications(
      ApplicationNotifications feedbackNotifications) {
    // The result is never null. When the entity is missing, the caller still gets a DTO, with both
    // fields left null.
    ApplicationReleaseNotificationsDTO applicationReleaseNotificationsDTO =
        new ApplicationReleaseNotificationsDTO();
    // Unlike the four email converters, this method accepts a null entity. For example, a null
    // input skips both setters and yields releaseNotifications = null and eventsNotifications =
    // null, which the DTO's @NotNull checks would reject if the object were later validated.
    if (feedbackNotifications != null) {
      applicationReleaseNotificationsDTO.setReleaseNotifications(
          feedbackNotifications.getReleaseNotifications());
      applicationReleaseNotificationsDTO.setEventsNotifications(
          feedbackNotifications.getEventsNotifications());
    }
    // When the entity is present, each wrapper is copied as returned, so a null field in the
    // entity also reaches the DTO as null.
    return applicationReleaseNotificationsDTO;
  }
}
