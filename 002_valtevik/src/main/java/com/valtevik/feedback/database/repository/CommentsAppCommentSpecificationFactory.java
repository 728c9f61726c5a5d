package com.valtevik.feedback.database.repository;

import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasRepliesInAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasRepliesOwnedByUserInAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isFalse;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isOwnedByUserWithActiveAccount;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isReplyOf;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isTopLevelComment;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isTrue;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Comment_;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.SitePage_;
import com.valtevik.feedback.database.entities.StatusCommentsFilter;
import com.valtevik.feedback.database.entities.User_;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.Version_;

import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Predicate;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

/**
 * Creates comment specifications for CommentsApp.
 */
public class CommentsAppCommentSpecificationFactory {

  /**
   * Filter top-level comments of an anonymous user for CommentsApp.
   *
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId   The comments block element id from page.
   * @param statusFilter       The status filter.
   * @return The comments matching the filter.
   */

  @NotNull
  public static Specification<Comment> isTopLevelCommentsForAnonymousUser(final String currentVersionPath,
      final Collection<Integer> versionReferences, final String currentElementId, final StatusCommentsFilter statusFilter) {
    // All conditions are joined with AND, so a comment must pass every one. The state rule is
    // built with topLevel set, so the reply state "approved" never applies here.
    return isTopLevelComment()
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        // Filter by state, depending on close/open
        .and(statusFilterSpec(statusFilter, true))
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        .and(hasBlockElementId(currentElementId));
  }

  /**
   * Top-level comments and replies use different state sets: open, reopened and resolved for
   * top-level, approved for replies. NOT_RESOLVED drops resolved for top-level comments.
   * WAITING_FOR_APPROVAL lists no state at all.
   */
  private static Specification<Comment> statusFilterSpec(StatusCommentsFilter statusFilter, boolean topLevel) {
    final List<String> topLevelStates;
    // A null statusFilter throws NullPointerException here, as any switch on a null enum does.
    switch (statusFilter) {
      case NOT_RESOLVED:
        topLevelStates = topLevel ?
            asList("open", "reopened") :
            asList("approved");
        break;
      case WAITING_FOR_APPROVAL:
        topLevelStates = emptyList();
        break;
      // Any filter value other than the two above, including values added later, falls back to the
      // full visible state set.
      default:
        topLevelStates = topLevel ?
            asList("open", "reopened", "resolved") :
            asList("approved");
        break;
    }
    return hasAnyState(topLevelStates);
  }

  /**
   * Filter replies of an anonymous user for CommentsApp.
   *
   * @param parentCommentId   The parent comment id.
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId The comments block element id from page.
   * @param statusFilter                 The status filter.
   * @return The comments matching the filter.
   */
  public static Specification<Comment> isReplyForAnonymousUser(final Long parentCommentId,
      final String currentVersionPath, final Collection<Integer> versionReferences,
      final String currentElementId, final StatusCommentsFilter statusFilter) {
    return isReplyOf(parentCommentId)
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        .and(statusFilterSpec(statusFilter, false))
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        .and(hasBlockElementId(currentElementId));
  }


  /**
   * Filter top-level comments of a regular user for CommentsApp.
   *
   * @param currentUserId      The current user id.
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId   The comments block element id from page.
   * @param statusFilter       The status filter.
   * @return The comments matching the filter.
   */
  @NotNull
  public static Specification<Comment> isTopLevelCommentsForRegularUser(final Integer currentUserId,
      final String currentVersionPath, final Collection<Integer> versionReferences, final String currentElementId
      , final StatusCommentsFilter statusFilter) {
    return isTopLevelComment()
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        // Filter by state, depending on close/open
        .and(statusFilterSpecForUser(currentUserId, statusFilter, true))
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        .and(hasBlockElementId(currentElementId));
  }

  /**
   * Builds this rule: state in topLevelStates, OR owned by currentUserId with state in
   * replyStates, OR topLevelSpec when it is set. replyStates applies to top-level comments and
   * replies alike, so users see their own "new" comments at both levels.
   */
  private static Specification<Comment> statusFilterSpecForUser(Integer currentUserId, StatusCommentsFilter statusFilter,
      boolean topLevel) {
    final Specification<Comment> topLevelSpec;
    final List<String> topLevelStates;
    final List<String> replyStates;

    switch (statusFilter) {
      case NOT_RESOLVED:
        topLevelStates = topLevel ?
            asList("open", "reopened") :
            asList("approved");
        replyStates = asList("new");
        topLevelSpec = null;
        break;
      case WAITING_FOR_APPROVAL:
        // Under WAITING_FOR_APPROVAL, a top-level comment in a published state is kept only when
        // this user has a "new" reply under it, so the pending reply stays reachable. Replies get
        // no such branch.
        if (topLevel) {
        topLevelSpec = hasAnyState(asList("open", "reopened", "resolved"))
          // Display top-level comments that have replies of the current user in the new state.
          .and(hasRepliesOwnedByUserInAnyState(currentUserId, asList("new")));
        } else {
          topLevelSpec = null;
        }
        topLevelStates = emptyList();
        replyStates = asList("new");
        break;
      default:
        topLevelSpec = null;
        topLevelStates = topLevel ?
            asList("open", "reopened", "resolved") :
            asList("approved");
        // Outside the two named filters, users also see their own "deleted" comments.
        replyStates = asList("new", "deleted");
        break;
    }

    // These OR branches are AND-ed by the caller with the page, version, account and element
    // rules, so ownership never widens the page or version scope.
    Specification<Comment> specification = hasAnyState(topLevelStates)
        // Comments of the current user in the given states.
        .or(isOwnedByUser(currentUserId).and(hasAnyState(replyStates)));
    // A null topLevelSpec means no extra branch is added.
    return (topLevelSpec != null) ? specification.or(topLevelSpec) : specification;
  }

  /**
   * Filter replies of a regular user for CommentsApp.
   *
   * @param currentUserId      The current user id.
   * @param parentCommentId    The parent comment id.
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId   The comments block element id from page.
   * @param statusFilter                 The status filter.
   * @return The comments matching the filter.
   */
  public static Specification<Comment> isReplyCommentForRegularUser(final Integer currentUserId,
      final Long parentCommentId, final String currentVersionPath, final Collection<Integer> versionReferences,
      final String currentElementId, StatusCommentsFilter statusFilter) {
    return isReplyOf(parentCommentId)
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        .and(statusFilterSpecForUser(currentUserId, statusFilter, false))
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        .and(hasBlockElementId(currentElementId));
  }



  /**
   * Filter top-level comments for user with moderation rights for CommentsApp.
   *
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId   The comments block element id from page.
   * @param statusFilter       The status filter.
   * @return The comments matching the filter.
   */
  public static Specification<Comment> isTopLevelCommentsForUserWithModerationRights(final String currentVersionPath,
      final Collection<Integer> versionReferences, final String currentElementId,
      final StatusCommentsFilter statusFilter) {
    // Under the default filter moderationFilterSpec matches every state, so only the account,
    // page, version and element rules limit the result.
    return isTopLevelComment()
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        // Filter by state, depending on close/open
        .and(moderationFilterSpec(statusFilter, true))
        .and(hasBlockElementId(currentElementId));
  }

  /**
   * Filter replies for user with moderation rights for CommentsApp.
   *
   * @param parentCommentId    The parent comment id.
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @param currentElementId   The comments block element id from page.
   * @param statusFilter       The status filter.
   * @return The comments matching the filter.
   */

  public static Specification<Comment> isReplyCommentForUserWithModerationRights(final Long parentCommentId,
      final String currentVersionPath, final Collection<Integer> versionReferences, final String currentElementId,
      final StatusCommentsFilter statusFilter) {
    return isReplyOf(parentCommentId)
        // Filter out comments from users without an active account.
        .and(isOwnedByUserWithActiveAccount())
        .and(isOnPageInVersions(currentVersionPath, versionReferences))
        // Filter by state, depending on close/open
        .and(moderationFilterSpec(statusFilter, false))
        .and(hasBlockElementId(currentElementId));
  }

  /**
   * Moderators also see "new" comments. NOT_RESOLVED adds "new" to both state lists.
   * WAITING_FOR_APPROVAL keeps comments in "new" plus, for top-level ones, those with a "new"
   * reply. Any other filter sets no state rule.
   */
  private static Specification<Comment> moderationFilterSpec(StatusCommentsFilter statusFilter, boolean topLevel) {
    Specification<Comment> specification = null;
    final List<String> topLevelStates;
    final List<String> replyStates;
    switch (statusFilter) {
      case NOT_RESOLVED:
        topLevelStates = topLevel ?
            asList("open", "reopened", "new") :
            asList("approved", "new");
        specification = hasAnyState(topLevelStates);
        break;
      case WAITING_FOR_APPROVAL:
        replyStates = asList("new");
        specification = hasAnyState(replyStates)
            // Top-level comments with replies in the new state.
            .or(topLevel ? hasRepliesInAnyState(replyStates) : isFalse());
        break;
      default:
        specification = isTrue();
        break;
    }
    return specification;
  }

  /**
   * Filter specification for name of page from versions.
   *
   * @param currentVersionPath The comment file path.
   * @param versionReferences  The list of versions for accessing the matching site pages.
   * @return File name and version(s) used for filtering comments, a never matching specification if
   *         versionReferences is null or empty.
   */
  @NotNull
  private static Specification<Comment> isOnPageInVersions(final String currentVersionPath,
    final Collection<Integer> versionReferences) {
    // With no version, no page can match, so a never-matching rule is returned and the IN clause
    // below never gets an empty collection.
    if (versionReferences == null || versionReferences.isEmpty()) {
      return isFalse();
    }
    return (root, query, builder) -> {
      // root.join is an inner join, so comments without a page, or on a page without a version,
      // are dropped.
      Join<Comment, SitePage> pageJoin = root.join(Comment_.page);
      Join<SitePage, Version> versionJoin = pageJoin.join(SitePage_.version);
      Predicate atPage = builder.equal(pageJoin.get(SitePage_.relPath), currentVersionPath);
      // Matches the path in any listed version. For example, path "a/b.html" with versions [3, 4]
      // keeps comments on that path in version 3 or 4.
      return builder.and(versionJoin.get(Version_.versionId).in(versionReferences), atPage);
    };
  }

  /**
   * Filter specification for the block element id.
   *
   * @param currentElementId   The comments block element id from page.
   * @return Specification bounded to element id.
   */
  @NotNull
  private static Specification<Comment> hasBlockElementId(final String currentElementId) {
    // A null element id means no element restriction, not a match on comments that lack one.
    Specification<Comment> sefication = isTrue();
    if (currentElementId != null) {
      sefication = (root, query, builder) -> {
        return builder.equal(root.get(Comment_.blockElementId), currentElementId);
      };
    }
    return sefication;
  }

  @NotNull
  private static Specification<Comment> isOwnedByUser(final Integer currentUserId) {
    // Without a user id nothing counts as owned, so the ownership branch in
    // statusFilterSpecForUser adds no rows.
    if (currentUserId != null) {
      return (root, query, builder) -> {
        return builder.equal(root.join(Comment_.user).get(User_.id), currentUserId);
      };
    } else {
      return isFalse();
    }
  }

  /**
   * The class has only static methods, so it is never instantiated.
   */
  private CommentsAppCommentSpecificationFactory() {
    // Not used
  }
}
