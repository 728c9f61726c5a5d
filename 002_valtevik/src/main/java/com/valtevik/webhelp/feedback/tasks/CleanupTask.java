/*
 * Runs periodic cleanup. It anonymizes deleted accounts and purges expired deleted comments,
 * remember-me tokens, day-old comments in state new on the demo site, and the data of
 * organizations marked for purge or expired. It then refreshes chatbot data and clears the search
 * indexes of deleted versions. run executes the database steps in order, each in its own
 * transaction from a TransactionTemplate, so a finished step stays committed if a later one fails.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.chatbot.spring.summary.ChatSessionManager;
import com.valtevik.webhelp.feedback.comment.CommentServiceImpl;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.rememberme.DatabaseTokenRepository;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.transaction.Transactional;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class CleanupTask implements Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(CleanupTask.class);

  @Autowired
  private UserServiceImpl userService;

  @Autowired
  private SiteService siteService;

  @Autowired
  private CommentsRepository commentsRepository;

  @Autowired
  private CommentServiceImpl commentService;

  @Autowired
  private DatabaseTokenRepository rememberMeTokenService;

  @Autowired
  private FeedbackSettings feedbackSettings;

  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private VersionService versionService;

  @Autowired
  private ChatSessionManager chatSessionManager;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Override
  public void run() {
    // A runtime exception in a step rolls back only that step's transaction and then leaves run,
    // so the steps after it do not run in this invocation.
    TransactionTemplate tx = new TransactionTemplate(transactionManager);
    tx.executeWithoutResult(status -> cleanupAccounts());
    tx.executeWithoutResult(status -> cleanupComments());
    tx.executeWithoutResult(status -> cleanupRememberMeTokens());

    // A demo site id of zero or less skips the demo cleanup.
    if (feedbackSettings.getDemoSiteId().intValue() > 0) {
      tx.executeWithoutResult(status -> cleanupDemoSites());
    }

    tx.executeWithoutResult(status -> cleanupDeletedOrganizations());

    tx.executeWithoutResult(status -> cleanupExpiredOrganizations());

    // These three steps run outside any template transaction. Only refreshSummaryCache catches its
    // exceptions, so a failure in refreshSummaries stops the search index step.
    refreshSummaries();

    refreshSummaryCache();

    clearSearchIndexes();

  }

  private void clearSearchIndexes() {
    for (Version version : versionService.findDeletedVersions()) {
      if (version.getSearchIndex() != null) {
        versionService.clearSearchIndex(version);
      }
    }
  }

  /**
   * The transaction around this step is the one opened by the TransactionTemplate in run.
   */
  @Transactional
  private void cleanupDemoSites() {
    LOG.info("Demo site cleanup task started.");
    final List<Version> versions = siteService.getVersionsForSite(feedbackSettings.getDemoSiteId());
    // Only comments older than one day are removed.
    final long timeLimit = DateUtils.currentTimeMillis() - 86400000L;

    // The query limits deletion to the demo site's versions, to comments in state "new", and to
    // creation dates before the cutoff.
    for (Comment c : commentsRepository.findByPageVersionInAndStateAndCreationDateLessThan(versions, "new", timeLimit)) {
      commentService.deleteComment(c);
    }
    LOG.info("Demo site cleanup task finished.");
  }

  @Transactional
  private void cleanupRememberMeTokens() {
    LOG.info("Remember me tokens cleanup task started.");
    // Which tokens count as expired is decided inside the repository.
    rememberMeTokenService.deleteExpiredTokens();
    LOG.info("Remember me tokens cleanup task finished.");
  }

  @Transactional
  private void cleanupComments() {
    LOG.info("Comments cleanup task started.");

    // What makes a deleted comment expired is decided by findExpiredDeletedComments; each match is
    // removed through deleteComment.
    List<Comment> deletedComments = commentService.findExpiredDeletedComments();

    for (Comment comment : deletedComments) {
      commentService.deleteComment(comment);
    }

    LOG.info("Comments cleanup task finished.");
  }

  @Transactional
  private void cleanupAccounts() {
    LOG.info("Account cleanup task started.");

    // Find all deleted accounts and anonymize them.
    Iterable<User> deletedAccounts = userService.findDeletedAccounts();

    for (User deletedAccount : deletedAccounts) {
      organizationService.anonymizeUser(deletedAccount);
    }

    LOG.info("Account cleanup task finished.");
  }

  @Transactional
  private void cleanupDeletedOrganizations() {
    // Organizations marked for purge and expired organizations go through the same
    // deleteOrganizationData call, each group in its own transaction step.
    for (Organization organization : organizationService.findOrganizationsToPurge()) {
      organizationService.deleteOrganizationData(organization);
    }
  }

  @Transactional
  private void cleanupExpiredOrganizations() {
    for (Organization organization : organizationService.findExpiredOrganizations()) {
      organizationService.deleteOrganizationData(organization);
    }
  }

  private void refreshSummaries() {
    this.chatSessionManager.removeExpiredChatbots();
  }

  /**
   * A failure here is logged as a warning and swallowed, so clearSearchIndexes still runs.
   */
  private void refreshSummaryCache() {
    try {
      this.chatSessionManager.refreshSearchCaches();
    } catch (Exception ex) {
      LOG.warn(ex.getMessage(), ex);
    }
  }
}
