/*
 * Builds JPA criteria predicates over Comment as Spring Data Specifications, which callers combine
 * with and() to select comments. The public combinators join a thread-position rule (top level, or
 * replies of one parent) with a location rule (given page paths in given versions, or any page of
 * given versions) and an optional state rule. An empty or null collection yields the always-false
 * predicate, so the combined query returns no rows. Reply and account checks use correlated EXISTS
 * subqueries or inner joins.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Comment_;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.SitePage_;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails_;
import com.valtevik.feedback.database.entities.User_;
import com.valtevik.feedback.database.entities.Version_;

import java.util.Arrays;
import java.util.Collection;

import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import org.springframework.data.jpa.domain.Specification;

/**
 * Building blocks for Comment specifications: thread position, state, author and location.
 */
public class CommentSpecificationsFactory {

  /**
   * Roles of the accounts whose comments are no longer shown.
   */
  private static final Collection<String> INACTIVE_ACCOUNT_ROLES =
      Arrays.asList("ROLE_ACCOUNT_DELETED", "ROLE_DELETED_DEFAULT");

  /**
   * Only static factories are offered, so no instance is ever built.
   */
  private CommentSpecificationsFactory() {
  }

  /**
   * builder.conjunction() is an empty AND, which JPA evaluates as true for every row.
   */
  public static Specification<Comment> isTrue() {
    return (root, query, builder) -> builder.conjunction();
  }

  /**
   * builder.disjunction() is an empty OR, which is false for every row; the factories return it
   * for empty input.
   */
  public static Specification<Comment> isFalse() {
    return (root, query, builder) -> builder.disjunction();
  }

  /**
   * A comment without a referedComment value starts a thread.
   */
  public static Specification<Comment> isTopLevelComment() {
    return (root, query, builder) -> builder.isNull(root.get(Comment_.referedComment));
  }

  public static Specification<Comment> isReplyOf(Long parentId) {
    return (root, query, builder) -> builder.equal(root.get(Comment_.referedComment), parentId);
  }

  /**
   * An empty or null states collection selects nothing instead of every state, which also avoids
   * an IN with an empty list. For example, isTopLevelCommentFromAllPagesAndState(List.of(3),
   * List.of()) matches no comment.
   */
  public static Specification<Comment> hasAnyState(Collection<String> states) {
    if (states == null || states.isEmpty()) {
      return isFalse();
    }
    return (root, query, builder) -> root.get(Comment_.state).in(states);
  }

  public static Specification<Comment> isOwnedByUserWithActiveAccount() {
    // root.join makes inner joins, so a comment with no user or no user details is left out too,
    // not only those whose role is one of the inactive roles.
    return (root, query, builder) -> builder.not(root.join(Comment_.user).join(User_.userDetails)
        .get(UserDetails_.applicationRole).in(INACTIVE_ACCOUNT_ROLES));
  }

  public static Specification<Comment> hasRepliesInAnyState(Collection<String> states) {
    return hasReplies(null, states);
  }

  public static Specification<Comment> hasRepliesOwnedByUserInAnyState(Integer userId, Collection<String> states) {
    // hasReplies reads a null user as any author, so without this check a null id would widen the
    // match to replies by everyone.
    if (userId == null) {
      return isFalse();
    }
    return hasReplies(userId, states);
  }

  /**
   * Comments that have a reply in one of the states, written by the given user when one is given.
   */
  private static Specification<Comment> hasReplies(Integer userId, Collection<String> states) {
    if (states == null || states.isEmpty()) {
      return isFalse();
    }
    return (root, query, builder) -> {
      // The subquery is correlated: it compares each reply's referedComment with the id of the
      // outer comment.
      Subquery<Long> replies = query.subquery(Long.class);
      Root<Comment> reply = replies.from(Comment.class);
      replies.select(reply.get(Comment_.id));
      if (userId == null) {
        replies.where(builder.equal(reply.get(Comment_.referedComment), root.get(Comment_.id)),
            reply.get(Comment_.state).in(states));
      } else {
        // The author join is added only when a user is given, because it drops replies that have
        // no user.
        Join<Comment, User> author = reply.join(Comment_.user);
        replies.where(builder.equal(reply.get(Comment_.referedComment), root.get(Comment_.id)),
            reply.get(Comment_.state).in(states), builder.equal(author.get(User_.id), userId));
      }
      // EXISTS stays true however many replies match, so the outer comment appears once.
      return builder.exists(replies);
    };
  }

  /**
   * Comments on the pages with one of the paths in one of the versions.
   */
  private static Specification<Comment> isOnPages(Collection<String> relPaths, Collection<Integer> versionIds) {
    // With no paths the result is false, even if versionIds would match pages.
    if (relPaths == null || relPaths.isEmpty()) {
      return isFalse();
    }
    // Both parts must hold; isInVersions already returns false for empty versions, which makes the
    // whole predicate false.
    return isInVersions(versionIds).and((root, query, builder) -> 
        root.join(Comment_.page).get(SitePage_.relPath).in(relPaths));
  }

  /**
   * Comments on any page of the versions.
   */
  private static Specification<Comment> isInVersions(Collection<Integer> versionIds) {
    if (versionIds == null || versionIds.isEmpty()) {
      return isFalse();
    }
    return (root, query, builder) -> {
      // Each call of the lambda makes its own join from the comment to its page and on to the
      // version.
      Join<Comment, SitePage> page = root.join(Comment_.page);
      return page.join(SitePage_.version).get(Version_.versionId).in(versionIds);
    };
  }

  public static Specification<Comment> isTopLevelCommentFromTopicLocations(Collection<String> relPaths,
      Collection<Integer> versionIds) {
    return isTopLevelComment().and(isOnPages(relPaths, versionIds));
  }

  public static Specification<Comment> isTopLevelCommentFromTopicLocationsAndHasState(Collection<String> relPaths,
      Collection<Integer> versionIds, Collection<String> states) {
    return isTopLevelCommentFromTopicLocations(relPaths, versionIds).and(hasAnyState(states));
  }

  public static Specification<Comment> isReplyForTopicLocations(Collection<String> relPaths,
      Collection<Integer> versionIds, Long parentId) {
    // The parent rule is combined with the location rule; the parent comment itself is not checked
    // for location.
    return isReplyOf(parentId).and(isOnPages(relPaths, versionIds));
  }

  public static Specification<Comment> isReplyForTopicLocationsAndState(Collection<String> relPaths,
      Collection<Integer> versionIds, Long parentId, Collection<String> states) {
    return isReplyForTopicLocations(relPaths, versionIds, parentId).and(hasAnyState(states));
  }

  public static Specification<Comment> isTopLevelCommentFromAllPages(Collection<Integer> versionIds) {
    return isTopLevelComment().and(isInVersions(versionIds));
  }

  public static Specification<Comment> isTopLevelCommentFromAllPagesAndState(Collection<Integer> versionIds,
      Collection<String> states) {
    return isTopLevelCommentFromAllPages(versionIds).and(hasAnyState(states));
  }

  public static Specification<Comment> isReplyFromAllPages(Collection<Integer> versionIds, Long parentId) {
    return isReplyOf(parentId).and(isInVersions(versionIds));
  }

  public static Specification<Comment> isReplyFromAllPagesAndState(Collection<Integer> versionIds, Long parentId,
      Collection<String> states) {
    // Same as the location-bound reply query above, but over every page of the versions.
    return isReplyFromAllPages(versionIds, parentId).and(hasAnyState(states));
  }
}
