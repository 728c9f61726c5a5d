package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.User;

import java.util.List;
import java.util.stream.Stream;

public final class CommentUtils {

  private CommentUtils() {
    // Private constructor for a utility class.
  }

  /**
   * Determine if the specified user is anonymous or has a deleted account.
   * @param user  The user to be tested.
   * @return true if the user is anonymous, or has a deleted account.
   */
  public static boolean isAnonymousOrDeleted(User user) {
    // A null user counts as anonymous, so the method returns true.
    boolean result = true;
    
    if (user != null) {
      // A non-null user must have non-null user details, or this line throws.
      String applicationRole = user.getUserDetails().getApplicationRole();
      // Exact, case-sensitive match. Any other role, including null, gives false.
      result = Stream.of("ROLE_ANONYMOUS", "ROLE_ACCOUNT_DELETED").anyMatch(str -> str.equals(applicationRole));
    }
    
    return result;
  }
  
  /**
   * Determine if the specified comment is in the tree (recursively) of the given comments.
   * @param comments  The comments to search in.
   * @param commentId The id of the comment to search for.
   * @return true if the specified comment is present in the tree of the given comments.
   */
  public static boolean containsComment(List<Comment> comments, Long commentId) {
    boolean result = false;
    // A null or empty list means the comment is not found.
    if (comments != null && !comments.isEmpty()) {
      // Checks the current level before descending. Every comment id must be non-null, or equals
      // throws.
      result = comments.stream().anyMatch(comment -> comment.getId().equals(commentId));
      if (!result) {
        // Recursion goes as deep as the reply nesting and stops at the first subtree that contains
        // the id.
        for (Comment comment : comments) {
          result = containsComment(comment.getReplies(), commentId);
          if (result) {
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Determine if the specified comment has the 'new' state.
   * @param comment The comment to check.
   * @return true if the comment state is 'new'.
   */
  public static boolean isNew(Comment comment) {
    // The constant comes first, so a null state gives false here and in the checks below.
    return "new".equals(comment.getState());
  }

  /**
   * Determine if the specified comment has the 'resolved' state.
   * @param comment The comment to check.
   * @return true if the comment state is 'resolved'.
   */
  public static boolean isResolved(Comment comment) {
    return "resolved".equals(comment.getState());
  }

  /**
   * Determine if the specified comment has the 'deleted' state.
   * @param comment The comment to check.
   * @return true if the comment state is 'deleted'.
   */
  public static boolean isDeleted(Comment comment) {
    return "deleted".equals(comment.getState());
  }
  
  /**
   * Determine if the specified comment has the 'open' state.
   * @param comment The comment to check.
   * @return true if the comment state is 'open'.
   */
  public static boolean isOpen(Comment comment) {
    return "open".equals(comment.getState());
  }

  /**
   * Determine if the specified comment has the 'reopened' state.
   * @param comment The comment to check.
   * @return true if the comment state is 'reopened'.
   */
  public static boolean isReopened(Comment comment) {
    return "reopened".equals(comment.getState());
  }

  /**
   * Determine if the specified user is the author of the given comment.
   * @param userId  The user id to use.
   * @param comment The comment to check.
   * @return true if the specified user is the author of the comment.
   */
  public static boolean isAuthor(Integer userId, Comment comment) {
    // A null userId never matches. comment.getUser() must be non-null.
    return userId != null && userId.equals(comment.getUser().getId());
  }
  
  
  /**
   * Determine if the specified comment can be modified by the specified user.
   * @param userId  The user id to use.
   * @param comment The comment to be modified.
   * @return true if modification is allowed for the specified user.
   */
  public static boolean isModifiable(Integer userId, Comment comment) {
    // Anyone may modify open, reopened and resolved comments. Only the author may modify new or
    // deleted ones. Rejected or any other state gives false.
    return isOpen(comment) || 
           isReopened(comment) ||
           isResolved(comment) || 
           (isAuthor(userId, comment) && (isNew(comment) || isDeleted(comment)));
  }

  /**
   * Determine if the specified comment can be seen by the specified user.
   * @param userId  The user id to use, null for an anonymous user.
   * @param comment The comment to check.
   * @return true if the comment is public, or if the user is its author and it is new or deleted.
   */
  public static boolean isVisibleTo(Integer userId, Comment comment) {
    return isOpen(comment) || isReopened(comment) || isResolved(comment) || "approved".equals(comment.getState())
        || (isAuthor(userId, comment) && (isNew(comment) || isDeleted(comment)));
  }
}
