package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.ApplicationNotifications;
import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;
import com.valtevik.feedback.database.repository.ApplicationRelatedNotificationsRepository;
import com.valtevik.feedback.database.repository.EmailNotificationsRepository;
import com.valtevik.feedback.database.repository.UserSiteEmailNotificationsRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Service used for managing the notification settings of a user.
 */
@Service
public class NotificationSettingsService {
  private static final Logger logger = LoggerFactory.getLogger(NotificationSettingsService.class);

  @Autowired
  private EmailNotificationsRepository emailNotificationsRepository;

  @Autowired
  private UserSiteEmailNotificationsRepository userSiteEmailNotificationsRepository;

  @Autowired
  private ApplicationRelatedNotificationsRepository applicationNotificationsRepository;

  @Autowired
  private UserServiceImpl userService;

  @Autowired
  private SiteService siteService;

  @Autowired
  private UserDTOConverter userDTOConverter;

  /**
   * Returns an empty Optional instead of throwing. Use getEmailNotifications when a missing scheme
   * should fail the request.
   */
  public Optional<EmailNotifications> findEmailNotifications(int userId){
    return emailNotificationsRepository.findByUserId(userId);
  }


  /**
   * Grab the email notifications scheme for the user.
   *
   * @param userId the id of the user.
   * @return the scheme.
   * @throws EntityNotFoundException If nothing is defined for the user.
   */
  public EmailNotifications getEmailNotifications(int userId) {
    Optional<EmailNotifications> optional = findEmailNotifications(userId);

    EmailNotifications result = null;
    
    // A missing scheme is logged before throwing, so the warning appears even if a caller catches
    // the exception.
    if (optional.isPresent()){
      result = optional.get();
    } else {
      logger.warn("No email notifications scheme for user: {}", userId);
      throw new EntityNotFoundException(
          ApiErrorMessage.EMAIL_NOTIFICATIONS_USER_NOT_FOUND);
    }

    return result;
  }

  /**
   * Get user's site-specific email notifications.
   *
   * @param userId The ID of the user.
   * @param siteId The ID of the site.
   * @return The UserSiteEmailNotifications object.
   * @throws EntityNotFoundException If no notification settings are found.
   */
  public UserSiteEmailNotifications getUserSiteEmailNotifications(Integer userId, Integer siteId) {
    // Throws when there is no row for this user and site pair. Callers that may legitimately find
    // nothing should query the repository instead.
    return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(userId, siteId)
        .orElseThrow(() -> new EntityNotFoundException(
            ApiErrorMessage.USER_SITE_EMAIL_NOTIFICATIONS_NOT_FOUND));
  }

  /**
   * Get user's site-specific email notifications for a list of site IDs.
   * 
   * @param userId  The ID of the user.
   * @param siteIds The IDs of the sites.
   * @return A list of UserSiteEmailNotifications objects.
   */
  public List<UserSiteEmailNotifications> getUserSiteEmailNotificationsForSites(Integer userId,
      List<Integer> siteIds) {
    // Sites without a stored row are simply absent, so the list can be shorter than siteIds and is
    // not aligned with it by position.
    return userSiteEmailNotificationsRepository.findAllByUserIdAndSiteIdIn(userId, siteIds);
  }

  /**
   * Grab the application notifications scheme for the user.
   *
   * @param userId the id of the user.
   * @return the scheme, or null if nothing defined for the user.
   */
  public ApplicationNotifications getApplicationNotifications(int userId) {
    // Unlike getEmailNotifications, a missing row is only logged. Callers get null and must check
    // for it.
    Optional<ApplicationNotifications> optional = applicationNotificationsRepository.findByUserId(userId);
    ApplicationNotifications result = null;

    if (optional.isPresent()) {
      result = optional.get();
    } else {
      logger.warn("No application notifications scheme for user: {}", userId);
    }

    return result;
  }

  /**
   * Update the email notifications settings.
   *
   * @param userId             Id of the user who's settings are updated.
   * @param emailNotifications A user's email notifications settings.
   * @return The updated email notifications settings.
   */
  public EmailNotifications updateEmailNotifications(Integer userId, EmailNotifications emailNotifications) {
    // Find the user's email notifications settings.
    Optional<EmailNotifications> userNotificationSettings = emailNotificationsRepository.findByUserId(userId);

    // Update the settings.
    EmailNotifications newNotificationSettings = userNotificationSettings
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER));
    // Partial update: a null field in the request means "keep the stored value", while an explicit
    // false is still written. A field can therefore never be reset to null through this method.
    if (emailNotifications.getUserNotifications() != null) {
      newNotificationSettings.setUserNotifications(emailNotifications.getUserNotifications());
    }
    if (emailNotifications.getCommentReply() != null) {
      newNotificationSettings.setCommentReply(emailNotifications.getCommentReply());
    }
    if (emailNotifications.getPageComment() != null) {
      newNotificationSettings.setPageComment(emailNotifications.getPageComment());
    }
    if (emailNotifications.getMemberCommentResolved() != null) {
      newNotificationSettings.setMemberCommentResolved(emailNotifications.getMemberCommentResolved());
    }
    if (emailNotifications.getModeratorNotifications() != null) {
      newNotificationSettings.setModeratorNotifications(emailNotifications.getModeratorNotifications());
    }
    if (emailNotifications.getCommentAddedNeedsModeration() != null) {
      newNotificationSettings.setCommentAddedNeedsModeration(emailNotifications.getCommentAddedNeedsModeration());
    }
    if (emailNotifications.getCommentApproved() != null) {
      newNotificationSettings.setCommentApproved(emailNotifications.getCommentApproved());
    }
    if (emailNotifications.getCommentAdded() != null) {
      newNotificationSettings.setCommentAdded(emailNotifications.getCommentAdded());
    }
    if (emailNotifications.getCommentEdited() != null) {
      newNotificationSettings.setCommentEdited(emailNotifications.getCommentEdited());
    }
    if (emailNotifications.getCommentDeleted() != null) {
      newNotificationSettings.setCommentDeleted(emailNotifications.getCommentDeleted());
    }
    if (emailNotifications.getCommentRejected() != null) {
      newNotificationSettings.setCommentRejected(emailNotifications.getCommentRejected());
    }
    if (emailNotifications.getCommentRestored() != null) {
      newNotificationSettings.setCommentRestored(emailNotifications.getCommentRestored());
    }
    if (emailNotifications.getCommentResolved() != null) {
      newNotificationSettings.setCommentResolved(emailNotifications.getCommentResolved());
    }
    if (emailNotifications.getCommentReopened() != null) {
      newNotificationSettings.setCommentReopened(emailNotifications.getCommentReopened());
    }
    if (emailNotifications.getAdminNotifications() != null) {
      newNotificationSettings.setAdminNotifications(emailNotifications.getAdminNotifications());
    }
    if (emailNotifications.getSiteEdited() != null) {
      newNotificationSettings.setSiteEdited(emailNotifications.getSiteEdited());
    }
    if (emailNotifications.getSiteDeleted() != null) {
      newNotificationSettings.setSiteDeleted(emailNotifications.getSiteDeleted());
    }
    if (emailNotifications.getVersionAdded() != null) {
      newNotificationSettings.setVersionAdded(emailNotifications.getVersionAdded());
    }
    if (emailNotifications.getVersionEdited() != null) {
      newNotificationSettings.setVersionEdited(emailNotifications.getVersionEdited());
    }
    if (emailNotifications.getVersionDeleted() != null) {
      newNotificationSettings.setVersionDeleted(emailNotifications.getVersionDeleted());
    }
    // These checks repeat fields already handled above with the same source value, so running them
    // again leaves the result unchanged.
    if (emailNotifications.getAdminNotifications() != null) {
      newNotificationSettings.setAdminNotifications(emailNotifications.getAdminNotifications());
    }
    if (emailNotifications.getCommentAdded() != null) {
      newNotificationSettings.setCommentAdded(emailNotifications.getCommentAdded());
    }
    if (emailNotifications.getCommentEdited() != null) {
      newNotificationSettings.setCommentEdited(emailNotifications.getCommentEdited());
    }
    if (emailNotifications.getCommentDeleted() != null) {
      newNotificationSettings.setCommentDeleted(emailNotifications.getCommentDeleted());
    }
    if (emailNotifications.getCommentRejected() != null) {
      newNotificationSettings.setCommentRejected(emailNotifications.getCommentRejected());
    }
    if (emailNotifications.getSiteEdited() != null) {
      newNotificationSettings.setSiteEdited(emailNotifications.getSiteEdited());
    }
    if (emailNotifications.getSiteDeleted() != null) {
      newNotificationSettings.setSiteDeleted(emailNotifications.getSiteDeleted());
    }
    if (emailNotifications.getVersionAdded() != null) {
      newNotificationSettings.setVersionAdded(emailNotifications.getVersionAdded());
    }
    if (emailNotifications.getVersionEdited() != null) {
      newNotificationSettings.setVersionEdited(emailNotifications.getVersionEdited());
    }
    if (emailNotifications.getVersionDeleted() != null) {
      newNotificationSettings.setVersionDeleted(emailNotifications.getVersionDeleted());
    }
    if (emailNotifications.getAdminRatingsNotifications() != null) {
      newNotificationSettings.setAdminRatingsNotifications(emailNotifications.getAdminRatingsNotifications());
    }
    if (emailNotifications.getAdminAIThreadsNotifications() != null) {
      newNotificationSettings.setAdminAIThreadsNotifications(emailNotifications.getAdminAIThreadsNotifications());
    }
    // The returned entity comes from save, not the loaded instance, so callers should use it
    // instead of their own copy.
    return emailNotificationsRepository.save(newNotificationSettings);
  }

  /**
   * Handle the unsubscribe operation for a given user id and site id.
   *
   * @param request The {@link UnsubscribeRequest}.
   * @return An object that holds metadata about the unsubscribe operation.
   */
  public UnsubscribeDTO unsubscribe(UnsubscribeRequest request) {

    // Stays empty unless one of the branches below matches. The check before saving relies on
    // that.
    String disabledNotificationId = "";

    // Extract values from the request.
    Integer userId = request.getUserId();
    Integer siteId = request.getSiteId();
    String notificationKey = request.getNotificationType();

    // User and role are resolved before the settings are loaded. The role decides which mapping
    // from event key to flag is used below.
    User user = userService.getUserById(userId);
    SiteRole role = siteService.getSiteRoleForUser(user, siteId);

    // Grab the email preferences for the user.
    Optional<EmailNotifications> emailSaved = emailNotificationsRepository.findByUserId(userId);
    // Settings are never created here. A user without a stored scheme cannot unsubscribe and gets
    // a not-found error.
    if (!emailSaved.isPresent()) {
      throw new EntityNotFoundException(
          ApiErrorMessage.EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER);
    }
    EmailNotifications emailNotifications = emailSaved.get();
    // Disable the email notification for the given user id.
    if (EventType.SITE_DELETED.getValue().equals(notificationKey)) {
      emailNotifications.setSiteDeleted(false);
      // Each branch sets an id naming the setting that was switched off. It is passed back
      // unchanged in the result, so its spelling is part of what callers receive.
      disabledNotificationId = "site_deleted";
    } else {
      // Unsubscribe moderator case.
      if (SiteRole.isModerator(role)) {
        // Approved new messages and approved replies share one flag, so one unsubscribe link stops
        // both.
        if (EventType.MESSAGE_ADDED_APPROVED.getValue().equals(notificationKey)
            || EventType.REPLY_ADDED_APPROVED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentAdded(Boolean.FALSE);
          disabledNotificationId = "someone_adds_a_comment";
        } else if (EventType.MESSAGE_ADDED.getValue().equals(notificationKey)
            || EventType.REPLY_ADDED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentAddedNeedsModeration(Boolean.FALSE);
          disabledNotificationId = "someone_adds_comment_needs_moderation";
        } else if (EventType.MESSAGE_APPROVED.getValue().equals(notificationKey)
            || EventType.REPLY_APPROVED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentApproved(Boolean.FALSE);
          disabledNotificationId = "moderator_approves_comment";
        } else if (EventType.MESSAGE_EDITED.getValue().equals(notificationKey)
            || EventType.MESSAGE_EDITED_APPROVED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentEdited(Boolean.FALSE);
          disabledNotificationId = "comment.edited";
        } else if (EventType.MESSAGE_REJECTED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentRejected(Boolean.FALSE);
          disabledNotificationId = "comment.rejected";
        } else if (EventType.MESSAGE_RESOLVED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentResolved(Boolean.FALSE);
          disabledNotificationId = "moderator_resolves_comment";
        } else if (EventType.MESSAGE_REOPENED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentReopened(Boolean.FALSE);
          disabledNotificationId = "moderator_reopens_comment";
        } else if (EventType.MESSAGE_MOVED_TO_TRASH.getValue().equals(notificationKey)) {
          emailNotifications.setCommentDeleted(Boolean.FALSE);
          disabledNotificationId = "someone_deletes_a_comment";
        } else if (EventType.MESSAGE_RESTORED.getValue().equals(notificationKey)) {
          emailNotifications.setCommentRestored(Boolean.FALSE);
          disabledNotificationId = "moderator_restores_comment";
        } else if (EventType.SITE_EDITED.getValue().equals(notificationKey)) {
          emailNotifications.setSiteEdited(Boolean.FALSE);
          disabledNotificationId = "site.edited";
        } else if (EventType.VERSION_ADDED.getValue().equals(notificationKey)) {
          emailNotifications.setVersionAdded(Boolean.FALSE);
          disabledNotificationId = "version.added";
        } else if (EventType.VERSION_DELETED.getValue().equals(notificationKey)) {
          emailNotifications.setVersionDeleted(Boolean.FALSE);
          disabledNotificationId = "version_deleted";
        } else if (EventType.VERSION_EDITED.getValue().equals(notificationKey)) {
          emailNotifications.setVersionEdited(Boolean.FALSE);
          disabledNotificationId = "version.edited";
        } else if (EventType.PAGE_RATINGS_EVENT.getValue().equals(notificationKey)) {
          emailNotifications.setAdminRatingsNotifications(Boolean.FALSE);
          disabledNotificationId = "page_ratings_report";
        } else if (EventType.AI_THREADS_EVENT.getValue().equals(notificationKey)) {
          emailNotifications.setAdminAIThreadsNotifications(Boolean.FALSE);
          disabledNotificationId = "ai_threads_report";
        }
      // Unsub normal user case.
      } else if (SiteRole.isUser(role)) {
        // For a plain user, any of these five approval-related events turns off pageComment as a
        // whole, not just the one event type.
        if (EventType.MESSAGE_APPROVED.getValue().equals(notificationKey)
            || EventType.MESSAGE_ADDED_APPROVED.getValue().equals(notificationKey)
            || EventType.MESSAGE_EDITED_APPROVED.getValue().equals(notificationKey)
            || EventType.REPLY_ADDED_APPROVED.getValue().equals(notificationKey)
            || EventType.REPLY_APPROVED.getValue().equals(notificationKey)) {
          emailNotifications.setPageComment(Boolean.FALSE);
          disabledNotificationId = "someone.adds.comment.on.the.page";
        } else if (EventType.OWNER_REPLY.getValue().equals(notificationKey)) {
          emailNotifications.setCommentReply(Boolean.FALSE);
          disabledNotificationId = "someone.replies.to.my.comments";
        } else if (EventType.MESSAGE_RESOLVED.getValue().equals(notificationKey)) {
          emailNotifications.setMemberCommentResolved(Boolean.FALSE);
          disabledNotificationId = "someone_resolve_my_post";
        }
      }
    }

    // No branch matched, either because the key is unknown or because the role is neither
    // moderator nor user. Throwing here, before the save, means an unrecognised request leaves the
    // stored settings untouched.
    if (StringUtils.isEmpty(disabledNotificationId)) {
      throw new BadRequestException(ApiErrorMessage.INVALID_EMAIL_NOTIFICATION_TYPE);
    }
    // Save the updated notifications.
    emailNotifications = emailNotificationsRepository.save(emailNotifications);


    UnsubscribeDTO result = new UnsubscribeDTO();
    // Uses the instance returned by save, which Spring Data may return as a different object from
    // the one passed in.
    result.setEmailNotifications(emailNotifications);
    result.setDisabledNotificationId(disabledNotificationId);
    result.setUser(userDTOConverter.convertToUserDTO(user));

    return result;
  }

  /**
   * Update the application release notification settings.
   *
   * @param userId      Id of the user who's settings are updated.
   * @param newSettings The new application release notification settings.
   */
  public void updateApplicationNotifications(Integer userId, ApplicationReleaseNotificationsDTO newSettings) {
    // A null request is a no-op: nothing is read or saved.
    if (newSettings != null) {
      // Find the user's application release and updates notification settings.
      Optional<ApplicationNotifications> userNotificationSettings = applicationNotificationsRepository.findByUserId(userId);

      ApplicationNotifications notifications = null;
      // An existing row is changed in place. Otherwise a new row is created and stamped with the
      // current date, so this call both creates and updates. The DTO values are copied as they
      // are, nulls included.
      if (userNotificationSettings.isPresent()) {
        notifications = userNotificationSettings.get();
        notifications.setReleaseNotifications(newSettings.getReleaseNotifications());
        notifications.setEventsNotifications(newSettings.getEventsNotifications());
      } else {
        notifications = new ApplicationNotifications(userId,
            newSettings.getReleaseNotifications(),
            newSettings.getEventsNotifications(), DateUtils.currentTimeMillis());
      }

      // Update the settings.
      applicationNotificationsRepository.save(notifications);
    }
  }

  /**
   * Save a user's notification settings for a specific site.
   * 
   * @param notifications The notification settings to save.
   * @return The saved notification settings.
   */
  public UserSiteEmailNotifications saveUserSiteEmailNotifications(UserSiteEmailNotifications notifications) {
    // Returns the result of save, which may be a different instance from the argument.
    return userSiteEmailNotificationsRepository.save(notifications);
  }

  /**
   * Update the user's individual site email notifications.
   * 
   * @param newAwareSettings New user site email notifications.
   * @return UserSiteEmailNotifications
   */
  public UserSiteEmailNotifications updateUserSiteEmailNotifications(UserSiteEmailNotifications newAwareSettings) {
    // Find the user's site email notification settings.
    UserSiteEmailNotifications userSiteEmailNotifications = 
        getUserSiteEmailNotifications(newAwareSettings.getUserId(), newAwareSettings.getSiteId());

    // Update the settings.
    userSiteEmailNotifications.setUserNotifications(newAwareSettings.getUserNotifications());
    // Full replacement, unlike updateEmailNotifications: every field is copied as given, so a null
    // in the request overwrites the stored value.
    userSiteEmailNotifications.setCommentReply(newAwareSettings.getCommentReply());
    userSiteEmailNotifications.setPageComment(newAwareSettings.getPageComment());
    userSiteEmailNotifications.setModeratorNotifications(newAwareSettings.getModeratorNotifications());
    userSiteEmailNotifications.setCommentAddedNeedsModeration(newAwareSettings.getCommentAddedNeedsModeration());
    userSiteEmailNotifications.setCommentAdded(newAwareSettings.getCommentAdded());
    userSiteEmailNotifications.setCommentApproved(newAwareSettings.getCommentApproved());
    userSiteEmailNotifications.setCommentEdited(newAwareSettings.getCommentEdited());
    userSiteEmailNotifications.setCommentDeleted(newAwareSettings.getCommentDeleted());
    userSiteEmailNotifications.setCommentRejected(newAwareSettings.getCommentRejected());
    userSiteEmailNotifications.setCommentResolved(newAwareSettings.getCommentResolved());
    userSiteEmailNotifications.setCommentReopened(newAwareSettings.getCommentReopened());
    userSiteEmailNotifications.setCommentRestored(newAwareSettings.getCommentRestored());
    userSiteEmailNotifications.setAdminNotifications(newAwareSettings.getAdminNotifications());
    userSiteEmailNotifications.setSiteEdited(newAwareSettings.getSiteEdited());
    userSiteEmailNotifications.setSiteDeleted(newAwareSettings.getSiteDeleted());
    userSiteEmailNotifications.setVersionAdded(newAwareSettings.getVersionAdded());
    userSiteEmailNotifications.setVersionEdited(newAwareSettings.getVersionEdited());
    userSiteEmailNotifications.setVersionDeleted(newAwareSettings.getVersionDeleted());
    userSiteEmailNotifications.setAdminRatingsNotifications(newAwareSettings.getAdminRatingsNotifications());
    userSiteEmailNotifications.setAdminAIThreadsNotifications(newAwareSettings.getAdminAIThreadsNotifications());

    // Save the updated settings.
    return saveUserSiteEmailNotifications(userSiteEmailNotifications);
  }

  /**
   * Delete a user's notification settings for a specific site.
   * 
   * @param userId The ID of the user.
   * @param siteId The ID of the site.
   */
  @Transactional
  public void deleteUserSiteEmailNotifications(Integer userId, Integer siteId) {
    // Derived delete queries in Spring Data JPA need an active transaction, which the annotation
    // on this method provides.
    userSiteEmailNotificationsRepository.deleteByUserIdAndSiteId(userId, siteId);
  }

  /**
   * Delete the notification settings of all users for a specific site.
   *
   * @param siteId The ID of the site.
   */
  @Transactional
  public void deleteUserSiteEmailNotificationsBySiteId(Integer siteId) {
    // Removes the rows of every user for this site in one call, inside this method's transaction.
    userSiteEmailNotificationsRepository.deleteBySiteId(siteId);
  }

  /**
   * Delete the user's global and site specific email notifications.
   *
   * @param userId The ID of the user.
   */
  @Transactional
  public void deleteUserNotifications(Integer userId) {
    // Delete the user's global email notifications
    emailNotificationsRepository.deleteByUserId(userId);
    // Delete the user's site specific email notifications
    userSiteEmailNotificationsRepository.deleteByUserId(userId);
  }

  /**
   * Get a user by id.
   * 
   * @param id The user's id.
   * 
   * @return The desired user.
   */
  public User getUser(Integer id) {
    // Delegates to the user service, so lookup failures behave exactly as they do there.
    return userService.getUserById(id);
  }

  /**
   * Save the user's email notifications.
   * 
   * @param notifications The notifications to save.
   * 
   * @return The saved notifications.
   */
  public EmailNotifications saveEmailNotifications(EmailNotifications notifications) {
    // Returns the result of save, which may be a different instance from the argument.
    return emailNotificationsRepository.save(notifications);
  }
}
