/*
 * Declares the paged comment search that CommentsRepository gains by extending this interface.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Version;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CustomizedCommentsRepository {
  /**
   * In the implementation, creationDate is a strict lower bound, a state of "all" expands to every
   * CommentState, and filters name the "content", "page title" or "user" columns to search.
   */
  Page<Comment> findByVersionsAndCreationDateAndStateAndFilterOptions(List<Version> siteVersions, Long creationDate,
      String state, String text,
      List<String> filters, Pageable pageable);
}
