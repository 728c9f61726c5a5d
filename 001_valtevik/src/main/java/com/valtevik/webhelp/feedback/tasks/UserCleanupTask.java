/*
 * Performs four housekeeping steps in order when run. It deletes users who never validated, clears
 * expired reset-password tokens, deletes expired site ownership transfers and deletes expired
 * organization invitations. Each step leaves selection and removal to a service and only wraps the
 * call in start and finish log lines.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.TransferOwnershipService;
import com.valtevik.webhelp.feedback.user.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The class is package-private, so code outside the tasks package cannot name it. Spring can still
 * create and inject it as a component.
 */
@Component
class UserCleanupTask implements Runnable {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(UserCleanupTask.class);

	/**
	 * The user service.
	 */
	@Autowired
	private UserService userService;

	/**
	 * The service for the transfer site ownership process.
	 */
	@Autowired
	private TransferOwnershipService transferSiteService;

	/**
	 * Organization service.
	 */
	@Autowired
	private OrganizationService invitationService;

	@Override
	public void run() {
		// The steps pass no data to each other. No exception is caught, so a failure in one step
		// skips the steps after it in this run.
		cleanupUsers();
		cleanupPasswordTokens();
		cleanupTransferSiteOwnership();
		cleanupInvitations();
	}

	/**
	 * Removes expired transfer site ownership entries.
	 */
	private void cleanupTransferSiteOwnership() {
		logger.info("Expired transfer site ownership entries cleanup task started.");
		transferSiteService.deleteExpiredTransfers();
		logger.info("Expired transfer site ownership entries cleanup task finished.");
	}

	/**
	 * Cleans up the reset password tokens.
	 */
	private void cleanupPasswordTokens() {
		logger.info("Reset password tokens cleanup task started.");
		userService.clearExpiredResetTokens();
		logger.info("Reset password tokens cleanup task finished.");
	}

	/**
	 * Cleans up the users.
	 */
	private void cleanupUsers() {
		logger.info("User cleanup task started.");
		userService.deleteUnvalidatedUsers();
		logger.info("User cleanup task finished.");
	}

	/**
	 * Cleans up the invitations.
	 */
	private void cleanupInvitations() {
		logger.info("Invitations cleanup task started.");
		// The field named invitationService holds the OrganizationService, which decides which
		// invitations have expired.
		invitationService.deleteExpiredInvitations();
		logger.info("Invitations cleanup task finished.");
	}

}
