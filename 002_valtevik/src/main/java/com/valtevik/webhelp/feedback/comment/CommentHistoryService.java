/*
 * Reads and writes the action history of comments through a history repository. It finds the
 * newest entry that explains a comment's current state, its last edit or its last delete. It also
 * saves entries, removes the history of a comment tree or of a user, and pages recent changes
 * across sites. Each lookup returns null instead of an Optional when nothing matches.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.CommentAction;
import com.valtevik.feedback.database.repository.CommentsActionsHistoryRepository;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class CommentHistoryService {
  private static final Logger logger =
    LoggerFactory.getLogger(CommentHistoryService.class);

  @Autowired
  private CommentsActionsHistoryRepository historyRepository;

  /**
   * Maps the state string to the actions that can lead to it and returns the newest entry with one
   * of them, or null. For example, "approved" looks for APPROVE or RESTORE, and "deleted" looks
   * for DELETE. A null state makes the string switch throw NullPointerException.
   */
  public CommentsActionsHistory findLatestStateActionHistory(Comment comment) {
    String commentState = comment.getState();
    List<CommentAction> actions = new ArrayList<>();

    switch (commentState) {
      case "open":
        actions.add(CommentAction.APPROVE);
        actions.add(CommentAction.RESTORE);
        break;
      case "approved":
        actions.add(CommentAction.APPROVE);
        actions.add(CommentAction.RESTORE);
        break;
      case "deleted":
        actions.add(CommentAction.DELETE);
        break;
      case "rejected":
        actions.add(CommentAction.REJECT);
        break;
      case "resolved":
        actions.add(CommentAction.RESOLVE);
        break;
      case "reopened":
        actions.add(CommentAction.REOPEN);
        break;
      // Unknown states leave the action list empty, so the method returns null without querying.
      default:
        if (logger.isDebugEnabled()) {
          logger.debug("State cannot be mapped to an action");
        }
        break;
    }
    CommentsActionsHistory commentsActionsHistory = null;
    // Skipping the query keeps an empty list out of the IN condition.
    if (!actions.isEmpty()) {
      commentsActionsHistory =
        historyRepository
          .findFirstByCommentIdAndActionInOrderByDateDesc(comment.getId(), actions)
          .orElse(null);
    }
    return commentsActionsHistory;
  }

  public CommentsActionsHistory findLastEditHistory(Comment comment) {
    return historyRepository
      .findFirstByCommentIdAndActionOrderByDateDesc(comment.getId(), CommentAction.EDIT)
      .orElse(null);
  }

  public CommentsActionsHistory findLastDeleteHistory(Comment comment) {
    return historyRepository
      .findFirstByCommentIdAndActionOrderByDateDesc(comment.getId(), CommentAction.DELETE)
      .orElse(null);
  }

  public void saveHistory(CommentsActionsHistory commentsActionsHistory) {
    historyRepository.save(commentsActionsHistory);
  }

  /**
   * Removes only history rows, not comments, for the comment and every reply beneath it, in a
   * single repository call.
   */
  public void deleteCommentAndReplies(Comment comment) {
    List<Long> commentIds = collectCommentIds(comment);
    // The recursion collects only replies, so the root id is appended here.
    commentIds.add(comment.getId());
    historyRepository.deleteByCommentIdIn(commentIds);
  }

  // Recursively collects the ids of all replies below the given comment.
  private static List<Long> collectCommentIds(Comment comment) {
    List<Long> commentIds = new ArrayList<>();
    for (Comment replyItem : comment.getReplies()) {
      commentIds.add(replyItem.getId());
      // The recursive call is guarded, but the top-level call needs a non-null reply list because
      // the loop reads it directly. For a root with reply A, whose own reply is B, the method
      // returns [A, B] in depth-first order.
      if (replyItem.getReplies() != null) {
        commentIds.addAll(collectCommentIds(replyItem));
      }
    }
    return commentIds;
  }

  /**
   * With no sites, it returns an empty unpaged page and does not query, so pageRequest is ignored
   * in that case.
   */
  public Page<CommentsActionsHistory> findLastModifiedHistoryPage(
      Iterable<Site> sites, PageRequest pageRequest) {
    List<Integer> siteIds = StreamSupport.stream(sites.spliterator(), false)
      .map(Site::getSiteId)
      .collect(Collectors.toList());

    Page<CommentsActionsHistory> lastModifiedComments = null;

    if (!siteIds.isEmpty()) {
      lastModifiedComments =
          historyRepository.findLastModifiedComments(siteIds, pageRequest);
    } else {
      lastModifiedComments = new PageImpl<>(new ArrayList<>());
    }
    return lastModifiedComments;
  }

  /**
   * Returns the entries recorded for the user's id.
   */
  public List<CommentsActionsHistory> findHistoryOfUser(User user) {
    return historyRepository.findByUserId(user.getId());
  }

  /**
   * Runs the bulk delete by user id inside a transaction.
   */
  @Transactional
  public void deleteHistoryOfUser(Integer userId) {
    historyRepository.deleteByUserId(userId);
  }

}
