/*
 * Reads, writes and deletes comment action history rows through one repository. Each lookup
 * returns the newest matching row, or null when there is none. The state-based lookup first maps
 * the comment's state string to the actions that can produce that state. Deletion first gathers
 * the ids of the comment and all its nested replies. Site-scoped paging and the per-user lookup
 * and delete pass their ids straight to the repository.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.CommentAction;
import com.valtevik.feedback.database.repository.CommentsActionsHistoryRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class CommentHistoryService {
  private static final Logger LOGGER = LoggerFactory.getLogger(CommentHistoryService.class);

  @Autowired
  private CommentsActionsHistoryRepository historyRepository;

  /**
   * Finds the latest history entry for the action that led the comment to its current state.
   */
  public CommentsActionsHistory findLastActionHistory(Comment comment) {
    // Maps the state to the actions that can lead to it: "open" and "approved" both accept APPROVE
    // or RESTORE. A state not listed here, such as "new", leaves the list empty, so no query runs
    // and null is returned.
    List<CommentAction> actionTypes = new ArrayList<>();
    switch (comment.getState()) {
      case "deleted":
        actionTypes.add(CommentAction.DELETE);
        break;
      case "rejected":
        actionTypes.add(CommentAction.REJECT);
        break;
      case "approved":
      case "open":
        actionTypes.add(CommentAction.APPROVE);
        actionTypes.add(CommentAction.RESTORE);
        break;
      case "resolved":
        actionTypes.add(CommentAction.RESOLVE);
        break;
      case "reopened":
        actionTypes.add(CommentAction.REOPEN);
        break;
    }
    CommentsActionsHistory commentActivityStream = null;
    if (!actionTypes.isEmpty()) {
      Long comm_id = comment.getId();
      // Picks the newest row by date among the chosen actions. For an "open" comment with an
      // APPROVE row followed by a later RESTORE row, the RESTORE row is returned.
      Optional<CommentsActionsHistory> optActionHistory =
          historyRepository.findFirstByCommentIdAndActionInOrderByDateDesc(comm_id, actionTypes);
      commentActivityStream = optActionHistory.orElse(null);
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("State cannot be mapped to an action");
      }
    }
    return commentActivityStream;
  }

  public CommentsActionsHistory findLastEditHistory(Comment comment) {
    Long comm_id = comment.getId();
    Optional<CommentsActionsHistory> optActionHistory =
        historyRepository.findFirstByCommentIdAndActionOrderByDateDesc(comm_id, CommentAction.EDIT);
    return optActionHistory.orElse(null);
  }

  public CommentsActionsHistory findLastDeleteHistory(Comment comment) {
    Long comm_id = comment.getId();
    Optional<CommentsActionsHistory> optActionHistory =
        historyRepository.findFirstByCommentIdAndActionOrderByDateDesc(comm_id, CommentAction.DELETE);
    return optActionHistory.orElse(null);
  }

  public void saveHistory(CommentsActionsHistory commentsActionsHistory) {
    historyRepository.save(commentsActionsHistory);
  }

  /**
   * History rows for replies at every depth are removed in the same repository call as the
   * comment's own rows.
   */
  public void deleteHistory(Comment comment) {
    List<Long> commIds = collectReplyIds(comment);
    commIds.add(comment.getId());
    historyRepository.deleteByCommentIdIn(commIds);
  }

  /**
   * Walks replies depth-first, adding each reply's id before the ids of its descendants. For a
   * comment with replies B (which has reply C) and D, the result is [B, C, D]. Nested reply lists
   * that are null are skipped.
   */
  private static List<Long> collectReplyIds(Comment comment) {
    List<Long> commIds = new ArrayList<>();
    for (Comment comm : comment.getReplies()) {
      commIds.add(comm.getId());
      if (comm.getReplies() != null) {
        commIds.addAll(collectReplyIds(comm));
      }
    }
    return commIds;
  }

  public Page<CommentsActionsHistory> findLastModifiedComments(Iterable<Site> sites, PageRequest pagable) {
    List<Integer> sitesIds = StreamSupport.stream(sites.spliterator(), false)
        .map(Site::getSiteId).collect(Collectors.toList());
    Page<CommentsActionsHistory> resultPage = null;
    // With no sites, an empty page is built without calling the repository.
    if (!sitesIds.isEmpty()) {
      resultPage = historyRepository.findLastModifiedComments(sitesIds, pagable);
    } else {
      resultPage = new PageImpl<>(new ArrayList<>());
    }
    return resultPage;
  }
  
  public List<CommentsActionsHistory> findHistoryByUser(User user) {
    return historyRepository.findByUserId(user.getId());
  }
  
  /**
   * Spring Data derived delete queries need an active transaction, which this annotation supplies.
   */
  @Transactional
  public void deleteHistoryByUserId(Integer userId) {
    historyRepository.deleteByUserId(userId);
  }
}
