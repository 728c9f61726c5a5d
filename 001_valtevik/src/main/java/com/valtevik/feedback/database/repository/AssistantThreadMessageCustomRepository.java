package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Custom repository for assistant thread messages.
 */
public interface AssistantThreadMessageCustomRepository {
  /**
   * Find assistant thread messages.
   * @param threads The threads
   * @param owner The owner
   * @param position The position
   * @param content The content
   * @param date The date
   * @param paging The paging
   * @return The found messages
   */
  Page<AssistantThreadMessage> findByContentAndThreadAndOwnerAndPositionAndDate(
      List<AssistantThread> threads, AssistantThreadMessageOwner owner, Integer position,
      String content, Long date, Pageable paging);
}
