/*
 * Runs a fixed sequence of database cleanup jobs each time it is invoked as a Runnable. Deleted
 * accounts are anonymized and removed, comments marked for removal and invalid remember-me tokens
 * are purged, and stale demo-site comments are dropped when a demo site is configured. Inactive
 * and expired organizations are then deleted, and chatbot sessions are cleaned up. The jobs share
 * no state beyond the injected services, and an exception in one job stops the jobs after it for
 * that run.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.repository.ApplicationRelatedNotificationsRepository;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.spring.summary.ChatSessionManager;
import com.valtevik.webhelp.feedback.comment.CommentAccessService;
import com.valtevik.webhelp.feedback.comment.CommentHistoryService;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.rememberme.RememberMeService;
import com.valtevik.webhelp.feedback.site.PageRatingService;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.UserService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.List;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Periodically clean the database.
 */
@Component
public class DatabaseCleanupTask implements Runnable {

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DatabaseCleanupTask.class);

	@Autowired
	private UserService userService;
	
	@Autowired
	private SiteService demoSiteService;

	@Autowired
	private CommentsRepository commentsRepository;

	@Autowired
	private CommentAccessService commentService;

	/**
	 * Service used for managing the comment history.
	 */
	@Autowired
	private CommentHistoryService commentHistoryService;

	@Autowired
	private RememberMeService rememberMeService;

	@Autowired
	private FeedbackSettings configService;

	@Autowired
	private OrganizationService organizationService;
	
	@Autowired
	private ApplicationRelatedNotificationsRepository notificationsRepository;
	
	/**
	 * Service providing access to site.
	 */
	@Autowired
	private PageRatingService siteAccessService;
	
	/**
	 * Smart assistant service.
	 */
	@Autowired
	private AssistantThreadService assistantService;
	
	@Autowired
	private ChatSessionManager chatbotService;

	@Override
	public void run() {
		cleanupAccounts();
		cleanupComments();
		cleanupRememberMeTokens();

		// A demo site id of zero or less means no demo site is configured, so its cleanup is
		// skipped.
		if (configService.getDemoSiteId() > 0) {
			cleanupDemoSite();
		}
		
		cleanupInactiveOrganizations();
		cleanupExpiredOrganizations();
		cleanupAnalyticsTasks();
	}

	/**
	 * Removes new comments older than one day from the demo site.
	 */
	@Transactional
	private void cleanupDemoSite() {
		logger.info("Demo site cleanup task started.");

		List pages = demoSiteService
		    .getVersionsForSite(configService.getDemoSiteId());

		// One day in milliseconds is 60*60*24*1000 = 86,400,000. The product fits in an int before
		// it is widened to long.
		long oneDay = 60 * 60 * 24 * 1000;
		// Only comments in state "new" on the demo site's versions that were created more than a
		// day before now are selected. For example, a comment created 25 hours ago is removed and
		// one created 23 hours ago stays.
		Iterable<Comment> comments = commentsRepository
		    .findByPageVersionInAndStateAndCreationDateLessThan(
		        pages, "new", DateUtils.currentTimeMillis() - oneDay);

		for (Comment comment : comments) {
			// Deletion goes through CommentAccessService rather than the repository, matching the
			// regular comment cleanup below.
			commentService.deleteComment(comment);
		}

		logger.info("Demo site cleanup task finished.");
	}

	/**
	 * Removes invalid remember me tokens.
	 */
	@Transactional
	private void cleanupRememberMeTokens() {
		logger.info("Remember me tokens cleanup task started.");
		rememberMeService.removeInvalidTokens();
		logger.info("Remember me tokens cleanup task finished.");
	}

	/**
	 * Removes the comments marked for cleanup.
	 */
	@Transactional
	private void cleanupComments() {
		logger.info("Comments cleanup task started.");
		// CommentAccessService decides which comments count as marked for removal. This loop only
		// deletes them one by one.
		Iterable<Comment> comments = commentService.getCommentsToRemove();
		for (Comment comment : comments) {
			commentService.deleteComment(comment);
		}
		logger.info("Comments cleanup task finished.");
	}

	/**
	 * Removes deleted accounts and moves their comments and history to the deleted user placeholder.
	 */
	@Transactional
	private void cleanupAccounts() {
		logger.info("Account cleanup task started.");
		List<User> deletedUsers = userService.getUsersToDelete();

		for (User user : deletedUsers) {
			// A deleted user's comments, last edits and history are reassigned to the placeholder
			// account with this email. The records are kept, but they no longer reference the
			// removed user.
			String userDeletedEmail = "userdeleted@userdeleted.com";
      // The placeholder is looked up again for each user because it is scoped by that user's
      // organization id.
      User deletedAccount = userService.getUserByEmail(userDeletedEmail,
			    user.getOrganization().getOrganizationId());

			demoSiteService.removeUserFromSites(user);
			demoSiteService.deleteSiteRolesOfUser(user.getId());
			
			Iterable<Comment> comments = commentsRepository.findAllByUserId(user.getId());
			for (Comment comment : comments) {
				// The comment row is kept, but its text is cleared before it is handed to the
				// placeholder.
				comment.setText("");
				comment.setUser(deletedAccount);
				commentsRepository.save(comment);
			}
			
			Iterable<Comment> lastEditComments = commentsRepository.findAllByLastEditUserId(user.getId());
      for (Comment comment : lastEditComments) {
        comment.setLastEditUser(deletedAccount);
        commentsRepository.save(comment);
      } 
			 
      Iterable<CommentsActionsHistory> historyFindByUser = commentHistoryService
					.findHistoryByUser(user);
      for (CommentsActionsHistory commentsActionsHistory : historyFindByUser) {
        // History entries hold a user id rather than a User, so the placeholder's id is copied in.
        commentsActionsHistory.setUserId(deletedAccount.getId());
        commentHistoryService.saveHistory(commentsActionsHistory);
      }
      
			// Notifications, page feedback and assistant threads are handled before the user
			// record, so the user is deleted only after its other references are removed or
			// anonymized.
			notificationsRepository.deleteByUserId(user.getId());
			siteAccessService.anonymizeUserFeedback(user.getId());
			assistantService.deleteUserThreads(user);
			userService.deleteUser(user);
		}

		logger.info("Account cleanup task finished.");
	}

  @Transactional
  private void cleanupInactiveOrganizations() {
    // OrganizationService decides which organizations are inactive or expired. Each one returned
    // is deleted individually.
    for (Organization organization : organizationService.getInactiveOrganizations()) {
      organizationService.deleteOrganization(organization);
    }
  }
  
  @Transactional
  private void cleanupExpiredOrganizations() {
    for (Organization organization : organizationService.getExpiredOrganizations()) {
      organizationService.deleteOrganization(organization);
    }
  }
  
  private void cleanupAnalyticsTasks() {
    // Session cleanup is delegated entirely to the chatbot session manager.
    chatbotService.cleanupSessions();
  }
}
