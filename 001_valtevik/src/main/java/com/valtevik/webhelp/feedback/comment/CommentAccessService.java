package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CommentsCountBySitePage;
import com.valtevik.feedback.database.entities.custom.CommentsCountByVersion;
import com.valtevik.feedback.database.entities.custom.CounterByPage;
import com.valtevik.webhelp.feedback.util.LongPair;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The comment operations that need the current user's rights, as the plugin queries, the
 * notifications, the statistics and the cleanup task call them. CommentServiceImpl implements them.
 */
public interface CommentAccessService {

  User getCurrentUser();

  boolean isModerator(User currentUser, int versionId);

  Comment getComment(Long commentId);

  void deleteComment(Comment comment);

  List<Comment> findExpiredDeletedComments();

  long countCommentsInRange(List<Version> versions, LongPair dateRange);

  List<CommentsCountByVersion> countCommentsByVersion(Collection<Integer> versions, LongPair dateRange);

  List<CommentsCountBySitePage> countCommentsBySitePage(Collection<Long> pageIds, LongPair dateRange);

  List<CounterByPage> findMostCommentedPages(Collection<Integer> versions, LongPair dateRange, int pageSize);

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

  default long countCommentsForVersions(List<Version> versions, LongPair dateRange) {
    return countCommentsInRange(versions, dateRange);
  }

  default List<CommentsCountByVersion> getCommentsByVersion(List<Integer> versionIds, LongPair dateRange) {
    return countCommentsByVersion(versionIds, dateRange);
  }

  default List<CommentsCountBySitePage> getCommentsByPage(List<Integer> pageIds, LongPair dateRange) {
    return countCommentsBySitePage(pageIds.stream().map(Long::valueOf).collect(Collectors.toList()), dateRange);
  }

  default List<CounterByPage> getMostCommentedPages(List<Integer> versionIds, LongPair dateRange, int pageSize) {
    return findMostCommentedPages(versionIds, dateRange, pageSize);
  }
}
