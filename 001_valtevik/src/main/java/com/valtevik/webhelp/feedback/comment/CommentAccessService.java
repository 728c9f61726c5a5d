package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.User;

import java.util.List;

/**
 * The comment operations that need the current user's rights, as the plugin queries, the
 * notifications and the cleanup task call them. CommentServiceImpl implements them.
 */
public interface CommentAccessService {

  User getCurrentUser();

  boolean isModerator(User currentUser, int versionId);

  Comment getComment(Long commentId);

  void deleteComment(Comment comment);

  List<Comment> findExpiredDeletedComments();

  /**
   * @return true if the user can moderate the comments of the version.
   */
  default boolean canAccessVersion(User currentUser, Integer versionId) {
    return isModerator(currentUser, versionId);
  }

  /**
   * @return the deleted comments whose purge age has passed.
   */
  default List<Comment> getCommentsToRemove() {
    return findExpiredDeletedComments();
  }
}
