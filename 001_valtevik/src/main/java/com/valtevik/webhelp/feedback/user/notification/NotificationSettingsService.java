/*
 * Reads and changes a user's notification preferences, kept in three repository-backed tables:
 * account-wide email flags, per-site email flags keyed by user and site, and application
 * notifications about releases and events. Missing rows are handled differently by each method:
 * most throw EntityNotFoundException, the application-notifications getter returns null, and the
 * application update creates the row. Updates either merge only non-null fields or overwrite every
 * copied field, so a maintainer must check which style a method uses before adding a flag.
 * Unsubscribing combines the user's site role with an event type string to pick a single flag,
 * sets it to false, saves it, and reports which flag was turned off. The service keeps no mutable
 * state of its own; every call goes straight to the injected repositories and services.
 */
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
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.List;
import java.util.Optional;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 
 * Email notifications business logic.
 *
 */
@Service
public class NotificationSettingsService {
	
  private static final Logger logger = LoggerFactory.getLogger(NotificationSettingsService.class);
	
	@Autowired
  private EmailNotificationsRepository emailNotificationsRepository;
	
	@Autowired
  private UserSiteEmailNotificationsRepository userSiteEmailNotificationsRepository;
    
    @Autowired
    private ApplicationRelatedNotificationsRepository applicationRelatedNotificationsRepository;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private SiteService siteService;
	
	@Autowired
	private UserDTOConverter userDtoConverter;

	/**
	 * Returns the repository result unchanged, so an absent row comes back as an empty Optional
	 * rather than an exception; getEmailNotificationsByUserId builds on this.
	 */
	public Optional<EmailNotifications> findEmailNotificationsByUserId(final int userId) {
		return emailNotificationsRepository.findByUserId(userId);
	}

	/**
	 * Get user email notifications.
	 * 
	 * @param userId Id of user.
	 * 
	 * @return User email notifications.
	 */
	public EmailNotifications getEmailNotificationsByUserId(final int userId) {
		// A missing row is logged as a warning and then raises EntityNotFoundException with
		// EMAIL_NOTIFICATIONS_USER_NOT_FOUND, so this method never returns null.
		Optional<EmailNotifications> optinalEmailNotifications = findEmailNotificationsByUserId(userId);
		EmailNotifications userEmailNotifications = null;
		if (optinalEmailNotifications.isPresent()) {
			userEmailNotifications = optinalEmailNotifications.get();
		} else {
			logger.warn("No email notifications scheme for user: {}", userId);
			throw new EntityNotFoundException(ApiErrorMessage.EMAIL_NOTIFICATIONS_USER_NOT_FOUND);
		}
		return userEmailNotifications;
	}
	
  /**
   * Get the email notifications settings of a user for a given site.
   * 
   * @param userId User identifier.
   * @param siteId Site identifier.
   * 
   * @return The email notifications settings of a user for a given site.
   */
  public UserSiteEmailNotifications getUserSiteEmailNotifications(Integer userId, Integer siteId) {
    // Looks up the single row for this user and site pair; if there is none,
    // EntityNotFoundException is thrown with USER_SITE_EMAIL_NOTIFICATIONS_NOT_FOUND.
    // updateUserSiteEmailNotifications relies on this, so updating a pair that was never saved
    // fails with that error.
    Optional<UserSiteEmailNotifications> notifications = userSiteEmailNotificationsRepository.findByUserIdAndSiteId(userId,
        siteId);
    return notifications.orElseThrow(
        () -> new EntityNotFoundException(ApiErrorMessage.USER_SITE_EMAIL_NOTIFICATIONS_NOT_FOUND));
  }
  
  /**
   * Fetches rows for every listed site in one query. Sites with no stored row are simply left out
   * and raise no error, so for three site ids with only two rows saved, the result has two
   * entries.
   */
  public List<UserSiteEmailNotifications> getUserSiteEmailNotificationsForSites(Integer userId, List<Integer> siteList) {
    List<UserSiteEmailNotifications> usersSiteEmailNotifications = userSiteEmailNotificationsRepository.findAllByUserIdAndSiteIdIn(userId, siteList);
    return usersSiteEmailNotifications;
  }
	
    /**
     * Get user application notifications.
     * 
     * @param userId Id of user.
     * 
     * @return User application notifications.
     */
    public ApplicationNotifications getApplicationNotificationsByUserId(final int userId) {
        // Unlike the email getter, a missing row does not throw here: the warning is logged and
        // null is returned, so callers must check for null.
        Optional<ApplicationNotifications> optinalApplicationNotifications = applicationRelatedNotificationsRepository.findByUserId(userId);
        ApplicationNotifications userApplicationNotifications = null;

        if (optinalApplicationNotifications.isPresent()) {
            userApplicationNotifications = optinalApplicationNotifications.get();
        } else {
            logger.warn("No application notifications scheme for user: {}", userId);
        }
        return userApplicationNotifications;
    }

	/**
	 * Update user email notifications.
	 * 
	 * @param userId The id of the user.
	 * @param emailNotifications The new email notifications.
	 * 
	 * @return The updated email notifications.
	 */
  public EmailNotifications updateEmailNotifications(Integer userId, EmailNotifications emailNotifications) {
    // Loads the stored row first and raises EntityNotFoundException with
    // EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER if the user has none, so this method never creates
    // settings.
    EmailNotifications userEmailNotifications = emailNotificationsRepository.findByUserId(userId).orElseThrow(() -> {
      return new EntityNotFoundException(ApiErrorMessage.EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER);
    });
    
    // Apply changes selectively - only update fields that are provided (not null)
    if (emailNotifications.getUserNotifications() != null) {
      // Merges as a partial update: a null field in the incoming object leaves the stored value in
      // place. For example, a request that sets only commentReply to false changes just that flag
      // and keeps the others as saved.
      userEmailNotifications.setUserNotifications(emailNotifications.getUserNotifications());
    }
    if (emailNotifications.getCommentReply() != null) {
      userEmailNotifications.setCommentReply(emailNotifications.getCommentReply());
    }
    if (emailNotifications.getPageComment() != null) {
      userEmailNotifications.setPageComment(emailNotifications.getPageComment());
    }
    if (emailNotifications.getMemberCommentResolved() != null) {
      userEmailNotifications.setMemberCommentResolved(emailNotifications.getMemberCommentResolved());
    }
    if (emailNotifications.getModeratorNotifications() != null) {
      userEmailNotifications.setModeratorNotifications(emailNotifications.getModeratorNotifications());
    }
    if (emailNotifications.getCommentAddedNeedsModeration() != null) {
      userEmailNotifications.setCommentAddedNeedsModeration(emailNotifications.getCommentAddedNeedsModeration());
    }
    if (emailNotifications.getCommentApproved() != null) {
      userEmailNotifications.setCommentApproved(emailNotifications.getCommentApproved());
    }
    if (emailNotifications.getCommentAdded() != null) {
      userEmailNotifications.setCommentAdded(emailNotifications.getCommentAdded());
    }
    if (emailNotifications.getCommentEdited() != null) {
      userEmailNotifications.setCommentEdited(emailNotifications.getCommentEdited());
    }
    if (emailNotifications.getCommentDeleted() != null) {
      userEmailNotifications.setCommentDeleted(emailNotifications.getCommentDeleted());
    }
    if (emailNotifications.getCommentRejected() != null) {
      userEmailNotifications.setCommentRejected(emailNotifications.getCommentRejected());
    }
    if (emailNotifications.getCommentRestored() != null) {
      userEmailNotifications.setCommentRestored(emailNotifications.getCommentRestored());
    }
    if (emailNotifications.getCommentResolved() != null) {
      userEmailNotifications.setCommentResolved(emailNotifications.getCommentResolved());
    }
    if (emailNotifications.getCommentReopened() != null) {
      userEmailNotifications.setCommentReopened(emailNotifications.getCommentReopened());
    }
    if (emailNotifications.getAdminNotifications() != null) {
      userEmailNotifications.setAdminNotifications(emailNotifications.getAdminNotifications());
    }
    if (emailNotifications.getSiteEdited() != null) {
      userEmailNotifications.setSiteEdited(emailNotifications.getSiteEdited());
    }
    if (emailNotifications.getSiteDeleted() != null) {
      userEmailNotifications.setSiteDeleted(emailNotifications.getSiteDeleted());
    }
    if (emailNotifications.getVersionAdded() != null) {
      userEmailNotifications.setVersionAdded(emailNotifications.getVersionAdded());
    }
    if (emailNotifications.getVersionEdited() != null) {
      userEmailNotifications.setVersionEdited(emailNotifications.getVersionEdited());
    }
    if (emailNotifications.getVersionDeleted() != null) {
      userEmailNotifications.setVersionDeleted(emailNotifications.getVersionDeleted());
    }
    if (emailNotifications.getAdminNotifications() != null) {
      userEmailNotifications.setAdminNotifications(emailNotifications.getAdminNotifications());
    }
    if (emailNotifications.getCommentAdded() != null) {
      userEmailNotifications.setCommentAdded(emailNotifications.getCommentAdded());
    }
    if (emailNotifications.getCommentEdited() != null) {
      userEmailNotifications.setCommentEdited(emailNotifications.getCommentEdited());
    }
    if (emailNotifications.getCommentDeleted() != null) {
      userEmailNotifications.setCommentDeleted(emailNotifications.getCommentDeleted());
    }
    if (emailNotifications.getCommentRejected() != null) {
      userEmailNotifications.setCommentRejected(emailNotifications.getCommentRejected());
    }
    if (emailNotifications.getSiteEdited() != null) {
      userEmailNotifications.setSiteEdited(emailNotifications.getSiteEdited());
    }
    if (emailNotifications.getSiteDeleted() != null) {
      userEmailNotifications.setSiteDeleted(emailNotifications.getSiteDeleted());
    }
    if (emailNotifications.getVersionAdded() != null) {
      userEmailNotifications.setVersionAdded(emailNotifications.getVersionAdded());
    }
    if (emailNotifications.getVersionEdited() != null) {
      userEmailNotifications.setVersionEdited(emailNotifications.getVersionEdited());
    }
    if (emailNotifications.getVersionDeleted() != null) {
      userEmailNotifications.setVersionDeleted(emailNotifications.getVersionDeleted());
    }
    // The ratings-report flag follows the same rule: it is copied only when the request supplies a
    // non-null value.
    if (emailNotifications.getAdminRatingsNotifications() != null) {
      userEmailNotifications.setAdminRatingsNotifications(emailNotifications.getAdminRatingsNotifications());
    }
    
    // Persists the merged entity and returns the instance the repository hands back, not the
    // incoming argument.
    return emailNotificationsRepository.save(userEmailNotifications);
  }
	
	/**
	 * Unsubscribes a user from certain email notifications.
	 * 
	 * @param request Contains the user identifier, site identifier, and
	 *                unsubscribable notification type.
	 */
	public UnsubscribeDTO unsubscribe(UnsubscribeRequest request) {
		
		// The request supplies the user, the site used to resolve the role, and the event type
		// string that decides which flag is cleared.
		Integer userId = request.getUserId();
		Integer siteId = request.getSiteId();
		String enableType = request.getNotificationType();
				
		// Both lookups run before the settings row is checked, so any error they raise surfaces
		// ahead of the not-found error at the end of this method.
		User user = userService.getUserById(userId);
		SiteRole siteRole = siteService.getSiteRoleForUser(user, siteId);
		
		Optional<EmailNotifications> optinalEmailNotifications = emailNotificationsRepository.findByUserId(userId);
    // Stays empty unless a branch below matches the event type. The check further down uses it
    // both to decide whether to save and to report the disabled flag.
    String disabledNotificationId = "";
		
		if (optinalEmailNotifications.isPresent()) {
			EmailNotifications emailNotifications = optinalEmailNotifications.get();
			// Tested before the role branches, so a site-deleted unsubscribe works whatever role
			// the user has on the site.
			if (EventType.SITE_DELETED.getValue().equals(enableType)) {
			  emailNotifications.setSiteDeleted(false);
			  disabledNotificationId = "site_deleted";
			} else {
				// For moderators, message and reply variants of an event share one flag. For
				// example, both MESSAGE_ADDED and REPLY_ADDED clear commentAddedNeedsModeration,
				// while their approved variants clear commentAdded instead.
				if (SiteRole.isModerator(siteRole)) {
					if (EventType.MESSAGE_ADDED_APPROVED.getValue().equals(enableType)
							|| EventType.REPLY_ADDED_APPROVED.getValue().equals(enableType)) {
						emailNotifications.setCommentAdded(false);
						disabledNotificationId = "someone_adds_a_comment";
					} else if (EventType.MESSAGE_ADDED.getValue().equals(enableType)
							|| EventType.REPLY_ADDED.getValue().equals(enableType)) {
						emailNotifications.setCommentAddedNeedsModeration(false);
						disabledNotificationId = "someone_adds_comment_needs_moderation";
					} else if (EventType.MESSAGE_APPROVED.getValue().equals(enableType)
							|| EventType.REPLY_APPROVED.getValue().equals(enableType)) {
						emailNotifications.setCommentApproved(false);
						disabledNotificationId = "moderator_approves_comment";
					} else if (EventType.MESSAGE_EDITED.getValue().equals(enableType)
							|| EventType.MESSAGE_EDITED_APPROVED.getValue().equals(enableType)) {
					  emailNotifications.setCommentEdited(false);
					  disabledNotificationId = "comment.edited";
					} else if (EventType.MESSAGE_REJECTED.getValue().equals(enableType)) {
					  emailNotifications.setCommentRejected(false);
					  disabledNotificationId = "comment.rejected";
					} else if (EventType.MESSAGE_RESOLVED.getValue().equals(enableType)) {
						emailNotifications.setCommentResolved(false);
						disabledNotificationId = "moderator_resolves_comment";
					} else if (EventType.MESSAGE_REOPENED.getValue().equals(enableType)) {
						emailNotifications.setCommentReopened(false);
						disabledNotificationId = "moderator_reopens_comment";
					} else if (EventType.MESSAGE_MOVED_TO_TRASH.getValue().equals(enableType)) {
						emailNotifications.setCommentDeleted(false);
						disabledNotificationId = "someone_deletes_a_comment";
					} else if (EventType.MESSAGE_RESTORED.getValue().equals(enableType)) {
						emailNotifications.setCommentRestored(false);
						disabledNotificationId = "moderator_restores_comment";
					} else if (EventType.SITE_EDITED.getValue().equals(enableType)) {
					  emailNotifications.setSiteEdited(false);
					  disabledNotificationId = "site.edited";
					} else if (EventType.VERSION_ADDED.getValue().equals(enableType)) {
					  emailNotifications.setVersionAdded(false);
					  disabledNotificationId = "version.added";
					} else if (EventType.VERSION_DELETED.getValue().equals(enableType)) {
					  emailNotifications.setVersionDeleted(false);
					  disabledNotificationId = "version_deleted";
					} else if (EventType.VERSION_EDITED.getValue().equals(enableType)) {
					  emailNotifications.setVersionEdited(false);
					  disabledNotificationId = "version.edited";
					} else if (EventType.PAGE_RATINGS_EVENT.getValue().equals(enableType)) {
					  emailNotifications.setAdminRatingsNotifications(false);
					  disabledNotificationId = "page_ratings_report";
					}
				} else if (SiteRole.isUser(siteRole)) {
					if (EventType.MESSAGE_APPROVED.getValue().equals(enableType)
							|| EventType.MESSAGE_ADDED_APPROVED.getValue().equals(enableType)
							|| EventType.MESSAGE_EDITED_APPROVED.getValue().equals(enableType)
							|| EventType.REPLY_ADDED_APPROVED.getValue().equals(enableType)
							|| EventType.REPLY_APPROVED.getValue().equals(enableType)) {
						emailNotifications.setPageComment(Boolean.FALSE);
						disabledNotificationId = "someone.adds.comment.on.the.page";
					} else if (EventType.OWNER_REPLY.getValue().equals(enableType)) {
						emailNotifications.setCommentReply(Boolean.FALSE);
					  disabledNotificationId = "someone.replies.to.my.comments";
					} else if (EventType.MESSAGE_RESOLVED.getValue().equals(enableType)) {
						emailNotifications.setMemberCommentResolved(false);
					  disabledNotificationId = "someone_resolve_my_post";
					}
				}
			}
			
			// The row is saved only when a flag was actually cleared. An unmatched type, or a role
			// that is neither moderator nor user, writes nothing and is rejected with
			// INVALID_EMAIL_NOTIFICATION_TYPE.
			if (!StringUtils.isEmpty(disabledNotificationId)) {
				 emailNotifications = emailNotificationsRepository.save(emailNotifications);
				 UnsubscribeDTO unsubscribeDTO = new UnsubscribeDTO();
				 unsubscribeDTO.setEmailNotifications(emailNotifications);
				 unsubscribeDTO.setDisabledNotificationId(disabledNotificationId);
				 // The response carries the saved settings, the id of the flag that was turned
				 // off, and the user converted to a DTO, so the caller can confirm what changed.
				 unsubscribeDTO.setUser(userDtoConverter.convertToUserDTO(user));
				 return unsubscribeDTO;
				} else {
				  throw new BadRequestException(ApiErrorMessage.INVALID_EMAIL_NOTIFICATION_TYPE);
				}
		} else {
			// Reached when the user has no email settings row. By this point the user and role
			// lookups have already succeeded.
			throw new EntityNotFoundException(ApiErrorMessage.EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER);
		}
	}
	
  /**
   * Update user application notifications.
   * 
   * @param userId Id of user.
   * @param applicationReleaseNotifications Flag for enabling release notifications
   */
  public void updateApplicationReleaseNotifications(final Integer userId, final ApplicationReleaseNotificationsDTO applicationReleaseNotifications) {
    // A null DTO makes the whole call a silent no-op: nothing is read, created or saved.
    if (applicationReleaseNotifications != null) {
      
      Optional<ApplicationNotifications> optinalApplicationNotifications = applicationRelatedNotificationsRepository.findByUserId(userId);
      ApplicationNotifications applicationNotifications = null;
      if (optinalApplicationNotifications.isPresent()) {
        applicationNotifications = optinalApplicationNotifications.get();
        // Both flags are overwritten unconditionally, unlike the null-skipping merge in
        // updateEmailNotifications, so a null value in the DTO is stored as null.
        applicationNotifications.setReleaseNotifications(applicationReleaseNotifications.getReleaseNotifications());
        applicationNotifications.setEventsNotifications(applicationReleaseNotifications.getEventsNotifications());
      } else {
        // With no existing row, a new one is built from the DTO values and stamped with the
        // current time in milliseconds. This makes the method an upsert.
        applicationNotifications = new ApplicationNotifications(userId, applicationReleaseNotifications.getReleaseNotifications(),
            applicationReleaseNotifications.getEventsNotifications(), DateUtils.currentTimeMillis());
      }
      
      applicationRelatedNotificationsRepository.save(applicationNotifications);
    }
  }
  
  /**
   * The argument is reassigned to the repository's return value, so callers should use the
   * returned instance.
   */
  public UserSiteEmailNotifications saveUserSiteEmailNotifications(UserSiteEmailNotifications userSiteEmailNotifications) {
    userSiteEmailNotifications = userSiteEmailNotificationsRepository.save(userSiteEmailNotifications);
    return userSiteEmailNotifications;
  }

  public UserSiteEmailNotifications updateUserSiteEmailNotifications(UserSiteEmailNotifications userSiteEmailNotifications) {
    // Requires an existing row for this user and site, otherwise EntityNotFoundException is
    // thrown. Every field copied below is overwritten as given, nulls included, so callers must
    // send the complete set of values.
    UserSiteEmailNotifications userSiteEmailNotificationToUpdate = this.getUserSiteEmailNotifications(userSiteEmailNotifications.getUserId(), userSiteEmailNotifications.getSiteId());
    userSiteEmailNotificationToUpdate.setUserNotifications(userSiteEmailNotifications.getUserNotifications());
    userSiteEmailNotificationToUpdate.setCommentReply(userSiteEmailNotifications.getCommentReply());
    userSiteEmailNotificationToUpdate.setPageComment(userSiteEmailNotifications.getPageComment());
    userSiteEmailNotificationToUpdate.setModeratorNotifications(userSiteEmailNotifications.getModeratorNotifications());
    userSiteEmailNotificationToUpdate.setCommentAddedNeedsModeration(userSiteEmailNotifications.getCommentAddedNeedsModeration());
    userSiteEmailNotificationToUpdate.setCommentAdded(userSiteEmailNotifications.getCommentAdded());
    userSiteEmailNotificationToUpdate.setCommentApproved(userSiteEmailNotifications.getCommentApproved());
    userSiteEmailNotificationToUpdate.setCommentEdited(userSiteEmailNotifications.getCommentEdited());
    userSiteEmailNotificationToUpdate.setCommentDeleted(userSiteEmailNotifications.getCommentDeleted());
    userSiteEmailNotificationToUpdate.setCommentRejected(userSiteEmailNotifications.getCommentRejected());
    userSiteEmailNotificationToUpdate.setCommentResolved(userSiteEmailNotifications.getCommentResolved());
    userSiteEmailNotificationToUpdate.setCommentReopened(userSiteEmailNotifications.getCommentReopened());
    userSiteEmailNotificationToUpdate.setCommentRestored(userSiteEmailNotifications.getCommentRestored());
    userSiteEmailNotificationToUpdate.setAdminNotifications(userSiteEmailNotifications.getAdminNotifications());
    userSiteEmailNotificationToUpdate.setSiteEdited(userSiteEmailNotifications.getSiteEdited());
    userSiteEmailNotificationToUpdate.setSiteDeleted(userSiteEmailNotifications.getSiteDeleted());
    userSiteEmailNotificationToUpdate.setVersionAdded(userSiteEmailNotifications.getVersionAdded());
    userSiteEmailNotificationToUpdate.setVersionEdited(userSiteEmailNotifications.getVersionEdited());
    userSiteEmailNotificationToUpdate.setVersionDeleted(userSiteEmailNotifications.getVersionDeleted());
    userSiteEmailNotificationToUpdate.setAdminRatingsNotifications(userSiteEmailNotifications.getAdminRatingsNotifications());
    
    // Saving goes through saveUserSiteEmailNotifications so that the persisted instance is the one
    // returned.
    userSiteEmailNotificationToUpdate = saveUserSiteEmailNotifications(userSiteEmailNotificationToUpdate);
    return userSiteEmailNotificationToUpdate;
  }
  
  /**
   * Spring Data derived delete queries need an active transaction, which this annotation provides
   * for the call.
   */
  @Transactional
  public void deleteUserSiteEmailNotifications(Integer userId, Integer siteId) {
    userSiteEmailNotificationsRepository.deleteByUserIdAndSiteId(userId, siteId);
  }

  @Transactional
  public void deleteUserSiteEmailNotificationsBySiteId(Integer siteId) {
    // Removes the per-site email settings of every user for this site, not of a single user.
    userSiteEmailNotificationsRepository.deleteBySiteId(siteId);    
  }
  
  /**
   * Delegates directly to UserService.getUserById, so this method adds no lookup or error handling
   * of its own.
   */
  public User getUser(final Integer userId) {
    return userService.getUserById(userId);
  }
}
