package com.valtevik.feedback.database.repository;

import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasRepliesInAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.hasRepliesOwnedByUserInAnyState;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isFalse;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isOwnedByUserWithActiveAccount;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isReplyOf;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isTopLevelComment;
import static com.valtevik.feedback.database.repository.CommentSpecificationsFactory.isTrue;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Comment_;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.SitePage_;
import com.valtevik.feedback.database.entities.StatusCommentsFilter;
import com.valtevik.feedback.database.entities.User_;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.Version_;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Predicate;
import jakarta.validation.constraints.NotNull;

import org.springframework.data.jpa.domain.Specification;

/**
 * Factory for Comment specifications used in the comments app.
 */
public class CommentsAppCommentSpecificationFactory {
  
  /**
   * The private constructor 
   */
  private CommentsAppCommentSpecificationFactory() {
    // The class only holds static factories, so it is never instantiated.
    super();
  }
  
  /**
   * Get all not-reply comments for a list of pages which an anonymous user has access to see.
   * 
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The version in which the comments will be retrieved.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for a top-level comment.
   */
  @NotNull
  public static Specification<Comment> isTopLevelCommentsForAnonymousUser(String relPath, 
      Collection<Integer> versionIds, 
      String blockElementId,
      StatusCommentsFilter filter) {
    // All conditions are joined with AND. A null or empty versionIds makes isFromAnySitePages
    // always false, so the result is empty whatever the filter says.
    return isTopLevelComment()
        .and(isOwnedByUserWithActiveAccount())
        .and(anonymousStatusFilter(filter, true))
        .and(isFromAnySitePages(relPath, versionIds))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Create a specification for comments that belong to an anonymous user based on their status.
   * @param filter The filter indicated if we need not-resolved or waiting for moderation comments
   * @param isTopLevel If the comment is top-level or not. 
   * @return status filter for anonymous user's comments.
   */
  private static Specification<Comment> anonymousStatusFilter(StatusCommentsFilter filter, boolean isTopLevel) {
    List<String> statuses = null;
    
    // filter must not be null, because switching on a null enum throws NullPointerException. Any
    // constant without a case, including ones added later, falls through to the default.
    switch (filter) {
      // The user is interested only in the not solved comments
      case NOT_RESOLVED:
        // Top-level comments are filtered by thread state (open, reopened, resolved), while
        // replies are filtered by moderation state (approved). The same filter therefore maps to
        // different state sets depending on isTopLevel.
        statuses = isTopLevel ? Arrays.asList("open", "reopened") : Arrays.asList("approved");
        break;
      // The user interested only in the waiting for approval comments
      case WAITING_FOR_APPROVAL:
        // Anonymous users have no comments of their own waiting for approval, so no states are
        // requested.
        statuses = Collections.emptyList();
        break;
      // The user is interested including the solved comments.
      default:
        // Only top-level comments gain "resolved" here; replies stay limited to "approved".
        statuses = isTopLevel ? Arrays.asList("open", "reopened", "resolved") : Arrays.asList("approved");
        break;
    }

    Specification<Comment> statusSpecification = hasAnyState(statuses);
    
    return statusSpecification;
  }

  /**
   * Get all comments that are replies at a comment for a list of pages which an anonymous user has access to see.
   * 
   * @param parentId The id of the parent comment for which we want to retrieve the replies.
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The list of versionIds from which the comments will be retrieved.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for the reply comments.
   */
  public static Specification<Comment> isReplyForAnonymousUser(Long parentId, String relPath, 
      Collection<Integer> versionIds,
      String blockElementId,
      StatusCommentsFilter filter) {
    // This is the same chain as for top-level comments, but scoped to the children of parentId.
    return isReplyOf(parentId)
        .and(isOwnedByUserWithActiveAccount())
        .and(anonymousStatusFilter(filter, false))
        .and(isFromAnySitePages(relPath, versionIds))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Get all not-reply and approved comments for a list of pages which a regular user has access to see. If the current user is the author 
   * of a comment, the instances that are new and deleted will be added.
   * 
   * @param userId The user's ID.
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The list of versions that contain the page.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for a top-level comment.
   */
  public static Specification<Comment> isTopLevelCommentsForRegularUser(Integer userId, String relPath,
      Collection<Integer> versionIds,
      String blockElementId,
      StatusCommentsFilter filter) {
    return isTopLevelComment()
        .and(isOwnedByUserWithActiveAccount())
        .and(regularUserStatusFilter(userId, filter, true))
        .and(isFromAnySitePages(relPath, versionIds))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Create a specification for comments that belong to a regular user based on their status.
   * @param userId The user's ID.
   * @param filter The filter indicated if we need not-resolved or waiting for moderation comments.
   * @param isTopLevel If the comment is top-level or not. 
   * @return status filter for regular user's comments.
   */
  private static Specification<Comment> regularUserStatusFilter(Integer userId, StatusCommentsFilter filter,
      boolean isTopLevel) {
    List<String> statuses = null;
    List<String> replyStatuses = null;
    // This stays null except for top-level comments under WAITING_FOR_APPROVAL.
    Specification<Comment> mainCommenterReplySpecification = null;
    
    switch (filter) {
      // The user is interested only in the not solved comments
      case NOT_RESOLVED:
        statuses = isTopLevel ? Arrays.asList("open", "reopened") : Arrays.asList("approved");
        // The user's own replies that are still in "new" (awaiting moderation) are shown only to
        // their author.
        replyStatuses = Arrays.asList("new");
        break;
      // The user interested only in the waiting for approval comments
      case WAITING_FOR_APPROVAL:
        if(isTopLevel) {
          // This adds visible threads that contain a pending reply by this user, so the author can
          // reach the thread that holds their reply.
          mainCommenterReplySpecification = 
              // (The comment is top level and)
              hasAnyState(Arrays.asList("open", "reopened", "resolved"))
              // has any reply of the user to review.
              .and(hasRepliesOwnedByUserInAnyState(userId, Arrays.asList("new")));
        }

        // No public states apply. Only the author's "new" comments and, for top level, the thread
        // rule above can match.
        statuses = Collections.emptyList();
        replyStatuses = Arrays.asList("new");
        break;
      // The user is interested including the solved comments.
      default:
        statuses = isTopLevel ? Arrays.asList("open", "reopened", "resolved") : Arrays.asList("approved");
        // Outside the narrower filters, the author also sees their own deleted comments.
        replyStatuses = Arrays.asList("new", "deleted");
        break;
    }

    // Public states are ORed with author-only states. With a null userId, isAddedByUser is false,
    // so only the public states apply.
    Specification<Comment> statusSpecification = 
        // The comment is in acceptable states for a regular user.
        hasAnyState(statuses)
        // Or: the comment was added by the user and it is in one of the states visible to its author.
        .or(isAddedByUser(userId).and(hasAnyState(replyStatuses)));

    // This branch is set only for top-level comments under WAITING_FOR_APPROVAL.
    if (mainCommenterReplySpecification != null) {
      statusSpecification = statusSpecification.or(mainCommenterReplySpecification);
    }
    return statusSpecification;
  }

  /**
   * Get all comments that are replies at a comment for a list of pages which a regular user has access to see.
   * 
   * @param userId The current user's ID.
   * @param parentId The id of the parent comment for which we want to retrieve the replies.
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The list of versions that contain the page.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for the reply comments.
   */
  public static Specification<Comment> isReplyCommentForRegularUser(Integer userId, Long parentId, String relPath,
      Collection<Integer> versionIds,
      String blockElementId,
      StatusCommentsFilter filter) {
    return isReplyOf(parentId)
        .and(isOwnedByUserWithActiveAccount())
        .and(regularUserStatusFilter(userId, filter, false))
        .and(isFromAnySitePages(relPath, versionIds))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Get all not-reply comments for a list of pages which a user with moderation rights has access to see.
   * 
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The list of versions that contain the page.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for a top-level comment.
   */
  public static Specification<Comment> isTopLevelCommentsForUserWithModerationRights(String relPath, 
      Collection<Integer> versionIds,
      String blockElementId,
      StatusCommentsFilter filter) {
    // Unlike regular users, moderators also see comments in "new".
    return isTopLevelComment()
        .and(isOwnedByUserWithActiveAccount())
        .and(isFromAnySitePages(relPath, versionIds))
        // The filter for the type of comments
        .and(moderationStatusFilter(filter, true))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Get all comments that are replies at a comment for a list of pages which a user with moderation rights has access to see.
   * 
   * @param parentId The id of the parent comment for which we want to retrieve the replies.
   * @param relPath The page's relative path from which the comments will be from.
   * @param versionIds The list of versions that contain the page.
   * @param blockElementId The block element id associated with the comment.
   * @param filter The type of comments which will be received.
   * @return A specification for the reply comments.
   */
  public static Specification<Comment> isReplyCommentForUserWithModerationRights(Long parentId, String relPath,
      Collection<Integer> versionIds,
      String blockElementId,
      StatusCommentsFilter filter) {
    return isReplyOf(parentId)
        .and(isOwnedByUserWithActiveAccount())
        .and(isFromAnySitePages(relPath, versionIds))
        .and(moderationStatusFilter(filter, false))
        .and(checkBlockElementOrMainPage(blockElementId));
  }

  /**
   * Create a specification for moderation rights based on the filter for comments
   * @param filter The filter indicated if we need not-resolved or waiting for moderation comments
   * @param isTopLevel If the comment is top-level or not. 
   * @return status filter for comments with moderation rights.
   */
  private static Specification<Comment> moderationStatusFilter(StatusCommentsFilter filter, boolean isTopLevel) {
    Specification<Comment> statusSpecification;

    switch (filter) {
      // User with moderation rights is interested only in the not solved comments
      case NOT_RESOLVED:
        // For moderators, not resolved also covers comments still waiting for approval.
        statusSpecification = hasAnyState(isTopLevel ? 
            Arrays.asList("open", "reopened", "new") 
            : Arrays.asList("approved", "new"));
        break;
      // User with moderation rights is interested only in the waiting for approval comments
      case WAITING_FOR_APPROVAL:
        // This matches comments that are themselves "new", plus top-level comments with a "new"
        // reply from any user. The regular-user version only looks at the current user's replies.
        List<String> replyStatuses = Arrays.asList("new");
        // Only get the entire thread if it's a top level comment.
        statusSpecification = hasAnyState(replyStatuses)
            .or(
                isTopLevel? 
                // If it's top level comment, search for replies that are new
                hasRepliesInAnyState(replyStatuses)
                // If it's a reply to a comment, the specification should always be false,
                // because there are no replies in replies
                : isFalse());
        break;
      // User with moderation rights is interested in all comments
      default:
        // There is no state restriction, so moderators see comments in every state.
        statusSpecification = isTrue();
        break;
    }
    return statusSpecification;
  }

  /**
   * Searches for comments that were made by the provided user.
   * 
   * @param userId The user to search.
   * @return All his comments.
   */
  @NotNull
  private static Specification<Comment> isAddedByUser(Integer userId) {
    // Search for the comments for the current user
    Specification<Comment> addedByCurrentUser = isFalse();
    // A null userId means nobody is the author, so the author branches of the status filters never
    // match.
    if (userId != null) {
      addedByCurrentUser = (root, query, builder) -> builder.equal(root.join(Comment_.user).get(User_.id), userId);
    }

    return addedByCurrentUser;
  }

  /**
   * Search comments from the pages with the provided path in any of the provided versions.
   * 
   * @param relPath    The page's relative path from which the comments will be from.
   * @param versionIds The list of versions that contain the page.
   * @return The specification.
   */
  @NotNull
  private static Specification<Comment> isFromAnySitePages(String relPath, Collection<Integer> versionIds) {
    Specification<Comment> fromPagesMatchingPath;
    // A null or empty collection yields no comments rather than comments from every version. It
    // also keeps an IN clause from being built on an empty collection.
    if (versionIds != null && !versionIds.isEmpty()) {
      fromPagesMatchingPath = (root, query, builder) -> {
        // The many selected pages
        Join<Comment, SitePage> versionPages = root.join(Comment_.page);
        Join<SitePage, Version> commentVersion = versionPages.join(SitePage_.version);
        
        // The page path must match exactly. The same path in several versions counts as one page
        // across them.
        Predicate pathPredicate = builder.equal(versionPages.get(SitePage_.relPath), relPath);
        // For example, relPath "a.html" with versionIds {3, 5} matches comments on that page in
        // version 3 or in version 5.
        return builder.and(commentVersion.get(Version_.versionId).in(versionIds),
            pathPredicate);
      };
    } else {
      fromPagesMatchingPath = isFalse();
    }

    return fromPagesMatchingPath;
  }

  /**
   * Check if the comment's block element id corresponds to the specified block element id.
   * If the block element id is null, then the check is true.
   * @param blockElementId The block element if of the comment.
   * @return If the filter matches the criteria.
   */
  @NotNull
  private static Specification<Comment> checkBlockElementOrMainPage(String blockElementId) {
    // A null blockElementId adds no restriction, so comments for every block element on the page
    // are included. A non-null value requires an exact match.
    Specification<Comment> matchesBlockElement = isTrue();
    
    if (blockElementId != null) {
      matchesBlockElement = (root, query, builder) -> builder.equal(root.get(Comment_.blockElementId), blockElementId);
    }
    
    return matchesBlockElement;
  }
}
