/*
 * Spring Data JPA repository for assistant thread messages. It combines derived queries with the
 * paged full-text search inherited from the custom repository interface, and several of its
 * lookups return the AI message subtype.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadAiMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;
import com.valtevik.feedback.database.entities.AssistantThreadMessageRating;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for {@link AssistantThreadMessage} objects.
 */
@Repository
public interface AssistantThreadMessageRepository extends JpaRepository<AssistantThreadMessage, Integer>, AssistantThreadMessageCustomRepository {
  /**
   * The message with the highest ID in the thread is taken as the latest one; the Optional is
   * empty when the thread has no messages.
   */
  Optional<AssistantThreadMessage> findTopByThreadOrderByIdDesc(AssistantThread thread);
  
  /**
   * The Pageable sets the offset and the row limit, and this List form gives no total count.
   */
  List<AssistantThreadMessage> findAllByThreadInAndOwnerAndPosition(
      List<AssistantThread> threads, AssistantThreadMessageOwner owner, Integer position, Pageable pageable);

  List<AssistantThreadMessage> findAllByThread(AssistantThread thread);
  
  List<AssistantThreadAiMessage> findByThreadAndRating(AssistantThread thread, AssistantThreadMessageRating rating);

  List<AssistantThreadAiMessage> findByThreadAndIsInvalidated(AssistantThread thread, boolean invalidated);

  /**
   * The Optional return means that more than one match raises an error instead of picking one.
   */
  Optional<AssistantThreadAiMessage> findByAssistantMessageId(String lastAssistantMessageId);

  List<AssistantThreadMessage> findByThreadAndOwner(AssistantThread thread, AssistantThreadMessageOwner owner);
}
