/*
 * Spring Data repository for the history of actions taken on comments: it finds a comment's latest
 * action of given kinds, pages the history of all comments under a set of sites, and lists or
 * deletes entries by comment or user.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.constants.CommentAction;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CommentsActionsHistoryRepository extends JpaRepository<CommentsActionsHistory, Long> {
  /**
   * Picks the entry with the latest date whose action is in the list; returns an empty Optional if
   * there is none.
   */
  public Optional<CommentsActionsHistory> findFirstByCommentIdAndActionInOrderByDateDesc(Long commentId,
      List<CommentAction> actions);
  
  /**
   * A derived delete loads the entries of these comments and removes them, which needs an active
   * transaction.
   */
  public void deleteByCommentIdIn(List<Long> commentIds);

  public Optional<CommentsActionsHistory> findFirstByCommentIdAndActionOrderByDateDesc(Long commentId, CommentAction action);

  /**
   * Each history row is tied to a site through its comment, site page and version; the count query
   * repeats the same joins and filter so the page total matches the rows. The SQL sets no order,
   * so without a Sort in the Pageable the row order is up to the database.
   */
  @Query(value="SELECT ch.* " + 
      "FROM " + 
      "(comments_actions_history ch INNER JOIN comments c ON ch.commentId = c.commentId " + 
      " INNER JOIN site_pages s on c.site_page_id = s.id" + 
      " INNER JOIN versions v on s.versionId = v.versionId)" + 
      " WHERE v.siteId IN :siteIds", 
      countQuery="SELECT count(*)" + 
          " FROM " + 
          "(comments_actions_history ch INNER JOIN comments c ON ch.commentId = c.commentId " + 
          " INNER JOIN site_pages s on c.site_page_id = s.id" + 
          " INNER JOIN versions v on s.versionId = v.versionId)" + 
          " WHERE v.siteId IN :siteIds", 
          nativeQuery = true)
  public Page<CommentsActionsHistory> findLastModifiedComments(@Param("siteIds")List<Integer> siteIds, Pageable pageable);

  public List<CommentsActionsHistory> findByUserId(Integer userId);

  /**
   * Derived delete by user id; like the comment-id delete it needs an active transaction.
   */
  public void deleteByUserId(Integer id);
}
