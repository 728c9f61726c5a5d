package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.constants.CommentAction;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository for comment actions.
 * 
 */
@Repository
public interface CommentsActionsHistoryRepository extends PagingAndSortingRepository<CommentsActionsHistory, Long>, CrudRepository<CommentsActionsHistory, Long> {
  /**
   * Retrieve the most recent action made on a comment, filtered by action.
   * @param commentId The id of the comment where the action occurred
   * @param actions The actions to filter by 
   * @return The most recent action made
   */
  Optional<CommentsActionsHistory> findFirstByCommentIdAndActionInOrderByDateDesc(Long commentId, List<CommentAction> actions); 
  
  /**
   * Delete all actions related to comments with the specified IDs
   * 
   * @param commentIds  the list of comment IDs for which to delete actions
   */
  void deleteByCommentIdIn(List<Long> commentIds);

  /**
   * Returns the most recent action for the specified comment.
   * 
   * @param commentId The id of the comment.
   * @param action    The action that we search for.
   * @return The most recent action.
   */
  Optional<CommentsActionsHistory> findFirstByCommentIdAndActionOrderByDateDesc(Long commentId, CommentAction action);
  
  /**
   * Retrieve a page with the CommentActionHistory entries of the comments from a list of sites
   * @param siteIds sites id where the comments belong
   * @param pageable page request
   * @return a page in which we can found result
   */
  @Query(value = "SELECT ch.* FROM (comments_actions_history ch "
      + "INNER JOIN comments c ON ch.commentId = c.commentId "
      + " INNER JOIN site_pages s on c.site_page_id = s.id "
      + "INNER JOIN versions v on s.versionId = v.versionId) "
      + "WHERE v.siteId IN :siteIds",
      countQuery = "SELECT count(*) FROM (comments_actions_history ch "
          + "INNER JOIN comments c ON ch.commentId = c.commentId "
          + " INNER JOIN site_pages s on c.site_page_id = s.id "
          + "INNER JOIN versions v on s.versionId = v.versionId) "
          + "WHERE v.siteId IN :siteIds", nativeQuery = true)
  Page<CommentsActionsHistory> findLastModifiedComments(@Param("siteIds") List<Integer> siteIds, Pageable pageable);
  
  /**
   * Retrieve all CommentActionHistory created by a certain user 
   * 
   * @param userId  The user's id 
   * @return All CommentActionHistory from the user
   */
  List<CommentsActionsHistory> findByUserId(Integer userId);
  
  /**
   * Delete all CommentActionHistory created by a certain user 
   * 
   * @param userId  The user's id 
   */
  void deleteByUserId(Integer userId);
}
