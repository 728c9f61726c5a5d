/*
 * Declares the comment operations an implementation must provide: paged retrieval with filters and
 * block exclusions, creation, editing, moderation, deletion, counting per version or state, and
 * per-user lookups. The four default methods are alternative names. They forward unchanged to
 * countCommentsForVersion, countCommentsForVersionAndState, deleteCommentsForVersion and
 * findCommentsByUser, so an implementation supplies only the abstract methods.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.StatusCommentsFilter;
import com.valtevik.feedback.database.entities.Version;

import java.util.List;
import java.util.Map;

public interface CommentService {

  CommentsDTO getComments(String webappIdToken, String deploymentIdToken, int pageNo, int limit, Long commentId,
      String elementId, List<String> blockExclusionIds, StatusCommentsFilter commentsFilter);

  Comment addComment(final AddCommentInfoDTO addCommentInfoDTO);

  Comment getComment(final Long commentId);

  Comment editComment(final EditCommentInfoDTO editCommentInfoDTO);

  Comment moderateComment(final ModerateCommentInfoDTO moderateCommentInfoDTO);

  Comment deleteCommentById(final Long commentId);

  void deleteComment(final Comment comment);

  void deleteCommentsForVersion(final Version version);
  
  Integer countCommentsForVersion(final Version version);

  Integer countCommentsForVersionAndState(final Version version, final String commState);

  Map<String, Long> countCommentsPerState(List<String> blockExclusionIds, String identifier, String siteToken,
      StatusCommentsFilter commentsFilter);
  
  List<Comment> findCommentsByUser(Integer userId);

  List<Comment> findCommentsByUserAndState(Integer userId, String state);

  void saveComment(Comment comment);

  void resetRejectedComment(Comment comment);

  /**
   * Overriding the abstract counterpart also changes what this alias returns, since the alias only
   * calls it.
   */
  default Integer countComments(Version version) {
    return countCommentsForVersion(version);
  }

  default Integer countCommentsByStatus(Version version, String state) {
    return countCommentsForVersionAndState(version, state);
  }

  default void deleteCommentsOfVersion(Version version) {
    deleteCommentsForVersion(version);
  }

  default List<Comment> getUserComments(Integer userId) {
    return findCommentsByUser(userId);
  }
}
