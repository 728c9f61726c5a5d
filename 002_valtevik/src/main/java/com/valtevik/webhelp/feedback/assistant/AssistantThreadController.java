package com.valtevik.webhelp.feedback.assistant;

import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadAiMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;
import com.valtevik.feedback.database.entities.AssistantThreadMessageRating;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for managing AI Assistant threads and messages.
 * 
 * Features:
 * - Search and filter conversation threads by various criteria
 * - View complete message history for a thread
 * - Rate AI assistant responses
 * 
 * Access control:
 * - Site Administrator role required for thread and message access
 */
@RestController
public class AssistantThreadController {

  @Autowired
  private AssistantThreadService threadService;
  
  @Autowired
  private UserServiceImpl userService;

  @Autowired
  private UserDTOConverter userDtoConverter;

  /**
   * Search/filter threads by various criteria
   * 
   * Returns paginated conversation threads matching the specified filters.
   * Supports search by text, version, time, error status, and ratings.
   * 
   * @param siteId The site ID
   * @param searchText Full-text search in messages
   * @param selectedVersions List of version IDs to filter by
   * @param selectedTime Time filter
   * @param withErrorMessages Whether to include only threads with errors
   * @param invalidatedMessages Whether to include only threads with invalidated
   *                            messages
   * @param ratings Rating filter
   * @param page Page number
   * @param rowsPerPage Number of rows per page
   * @return Page of user initial messages with thread context and labels
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("api/ai-threads")
  public Page<UserInitialMessageDTO> searchThreads(
      @RequestParam(name = "siteId") @P("siteId") Integer siteId,
      @RequestParam(name = "text") @P("text") String searchText,
      @RequestParam(name = "versions") @P("versions") List<Integer> selectedVersions,
      @RequestParam(name = "time") @P("time") Long selectedTime,
      @RequestParam(name = "error") @P("error") boolean withErrorMessages,
      @RequestParam(name = "invalidated") @P("userRating") boolean invalidatedMessages,
      @RequestParam(name = "userRating", required = false) @P("userRating") AssistantThreadMessageRating ratings,
      @RequestParam(name = "page") @P("pageId") Integer page,
      @RequestParam(name = "rowsPerPage") @P("rowsPerPage") Integer rowsPerPage) {

    PageRequest pageable = PageRequest.of(page, rowsPerPage);
    Page<AssistantThreadMessage> resultPage = threadService.findMessages(siteId,
        selectedVersions, searchText, selectedTime, withErrorMessages,
        invalidatedMessages, ratings, pageable);

    // Bulk fetch users
    List<Integer> userIds = resultPage.stream()
        .map(m -> m.getThread().getUserId())
        .distinct()
        .collect(Collectors.toList());
    Map<Integer, User> usersById = userService.findUserListById(userIds).stream()
        .collect(Collectors.toMap(User::getId, u -> u));

    
    // Precompute thread labels
    List<AssistantThread> threads = resultPage.stream().map(AssistantThreadMessage::getThread).distinct()
        .collect(Collectors.toList());
    Map<Integer, ThreadLabelsDTO> labelsByThreadId = threads.stream()
        .collect(Collectors.toMap(AssistantThread::getThreadId, threadService::getThreadLabels));

    // Use map() for transforming
    return resultPage.map(atm -> {
      User user = usersById.get(atm.getThread().getUserId());
      UserInfoDTO userDTO = userDtoConverter.convertToUserDTO(user);
      ThreadLabelsDTO labels = labelsByThreadId.get(atm.getThread().getThreadId());
      return new UserInitialMessageDTO(atm.getThread().getThreadId(), atm.getContent(), atm.getDate(), userDTO, labels);
    });
  }

  /**
   * Get all messages in a conversation thread
   * 
   * Returns the complete message history for a thread including both user and
   * assistant messages, ordered by position.
   * 
   * @param threadId The thread ID
   * @param siteId The site ID
   * @return Complete thread data with all messages
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping("api/ai-threads/{threadId}/messages")
  public AssistantThreadMessagesDTO getThreadMessages(@PathVariable(name = "threadId") @P("threadId") Integer threadId,
      @RequestParam(name = "siteId") @P("siteId") Integer siteId) {

    List<AssistantThreadMessage> threadMessages = threadService.getThreadMessages(siteId, threadId);
    threadMessages.sort(Comparator.comparingInt(AssistantThreadMessage::getPosition));
    AssistantThread thread = threadMessages.get(0).getThread();

    String version = thread.getVersion().getVersion();
    Integer userId = thread.getUserId();
    User user = userService.getUserById(userId);
    UserInfoDTO userDTO = userDtoConverter.convertToUserDTO(user);
    Long day = thread.getDay();

    List<MessageThreadDTO> messages = threadMessages.stream().map(m -> new MessageThreadDTO(m.getId(), m.getOwner().name(), m.getContent(),
            m.getPosition(),
            m.getOwner() == AssistantThreadMessageOwner.USER ? userDTO : null,
            m.getOwner() == AssistantThreadMessageOwner.ASSISTANT ? ((AssistantThreadAiMessage) m).getIsInvalidated() : false,
            m.getOwner() == AssistantThreadMessageOwner.ASSISTANT ? ((AssistantThreadAiMessage) m).getRating() : null,
            m.getOwner() == AssistantThreadMessageOwner.ASSISTANT ? ((AssistantThreadAiMessage) m).getAssistantMessageId() : null))
            .collect(Collectors.toList());

    return new AssistantThreadMessagesDTO(version, day, messages);
  }

  /**
   * Rate an AI assistant message
   * 
   * Allows users to provide feedback on AI-generated responses.
   * 
   * @param assistantMessageId The unique message ID
   * @param rating The rating value
   */
  @PutMapping("api/ai-thread-message/{assistantMessageId}/rate")
  public void rateMessage(
      @PathVariable(name = "assistantMessageId") @P("assistantMessageId") String assistantMessageId,
      @RequestParam(name = "rating") @P("rating") AssistantThreadMessageRating rating) {
    threadService.setMessageRating(assistantMessageId, rating);
  }
}
