package com.valtevik.webhelp.feedback.assistant;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.theokanning.openai.completion.chat.ChatMessageRole;
import com.valtevik.feedback.database.entities.AIThreadsNotification;
import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.AssistantThreadAiMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessage;
import com.valtevik.feedback.database.entities.AssistantThreadMessageOwner;
import com.valtevik.feedback.database.entities.AssistantThreadMessageRating;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsCountByVersion;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatistics;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatisticsForSite;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsUsersCountByVersion;
import com.valtevik.feedback.database.entities.custom.SiteAiThreadsCount;
import com.valtevik.feedback.database.repository.AIThreadsNotificationsRepository;
import com.valtevik.feedback.database.repository.AssistantThreadMessageRepository;
import com.valtevik.feedback.database.repository.AssistantThreadRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.transaction.Transactional;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class AssistantThreadService {

  private static final Logger LOGGER = LoggerFactory.getLogger(AssistantThreadService.class);

  @Autowired
  private VersionService versionService;

  @Autowired
  private AssistantThreadRepository threadRepository;

  @Autowired
  private AssistantThreadMessageRepository messageRepository;

  @Autowired
  private SiteServiceImpl siteService;

  @Autowired
  private UserServiceImpl userService;
  
  @Autowired
  private AIThreadsNotificationsRepository notificationsRepository;

  /**
   * Saves the passed AssistantThread
   * 
   * @param dto The dto used to get the elements from
   * 
   * @return The id of the saved thread or -1 if the save was unsuccessful.
   */
  public Integer saveReply(UpdateAssistantThreadDTO dto) {
    if (dto.getReplyType() == null) {
      LOGGER.error("Reply type cannot be null");
    }

    AssistantThread thread = null;
    Integer versionId = dto.getVersionId();
    // The version is looked up on every call but used only when a thread is created.
    Version version = versionService.findVersionById(versionId);

    // The thread id from the DTO decides between update and create. saveMessages passes -1 before
    // any thread exists.
    Optional<AssistantThread> threadOptional = threadRepository.findByThreadId(dto.getThreadId());
    if (threadOptional.isPresent()) {
      thread = threadOptional.get();
      // Counters are shorts and each increment is cast back, so a count past 32767 wraps to
      // negative. An invalidate reply changes no counter, while ERROR_REPLY and any other type
      // count as errors.
      switch (dto.getReplyType()) {
        case ASSISTANT_REPLY:
          thread.setAssistantRepliesNo((short) (thread.getAssistantRepliesNo() + 1));
          break;
        case USER_REPLY:
          thread.setUserRepliesNo((short) (thread.getUserRepliesNo() + 1));
          break;
        case INVALIDATE_REPLY:
          break;
        case ERROR_REPLY:
        default:
          thread.setErrorRepliesNo((short) (thread.getErrorRepliesNo() + 1));
          break;
      }
    } else {
      // Thread does not exist. Create a new one.
      thread = new AssistantThread();
      // Version, chatbot id and user are set only at creation; later replies do not change them.
      thread.setVersion(version);
      thread.setChatbotId(dto.getChatbotId());
      // Get the current day.
      thread.setDay(DateUtils.startOfToday());
      // The counter matching the reply type starts at 1 and the others at 0.
      switch (dto.getReplyType()) {
        case ASSISTANT_REPLY:
          thread.setAssistantRepliesNo((short) 1);
          thread.setUserRepliesNo((short) 0);
          thread.setErrorRepliesNo((short) 0);
          break;
        case USER_REPLY:
          thread.setUserRepliesNo((short) 1);
          thread.setAssistantRepliesNo((short) 0);
          thread.setErrorRepliesNo((short) 0);
          break;
        case ERROR_REPLY:
          thread.setErrorRepliesNo((short) 1);
          thread.setAssistantRepliesNo((short) 0);
          thread.setUserRepliesNo((short) 0);
          break;
        case INVALIDATE_REPLY:
          break;
        default:
          thread.setErrorRepliesNo((short) 1);
          break;
      }

      // Tokens start at 0 so addTokens always has a number to add to.
      thread.setNoOfTokens(0l);
      thread.setUserId(dto.getUserId());
    }
    AssistantThread savedThread = null;
    try {
      // The thread is saved first so the message can reference it and so createMessage can read
      // the thread's existing messages.
      savedThread = (AssistantThread) threadRepository.save(thread);
      AssistantThreadMessage message = createMessage(dto, savedThread);
      messageRepository.save(message);

    } catch (Exception e) {
      // A failure of either save returns -1. In saveMessages that -1 becomes the thread id used
      // for the next message.
      LOGGER.error("Failed to save AssistantThread", e);
      return -1;
    }

    return savedThread.getThreadId();
  }

  /**
   * Builds the next message of the thread without saving it. Its position is one more than the
   * position of the message with the highest id, or 1 for an empty thread; for example, a last
   * position of 3 gives 4.
   */
  private AssistantThreadMessage createMessage(UpdateAssistantThreadDTO dto, AssistantThread savedThread) {
    Integer position = messageRepository.findTopByThreadOrderByIdDesc(savedThread)
        .map(message -> message.getPosition() + 1).orElse(1);
    // Create the message.
    AssistantThreadMessageOwner owner = null;
    AssistantThreadMessage message = null;
    // An invalidate reply is stored as an assistant message that carries the invalidated flag. An
    // unknown type leaves the owner null.
    switch (dto.getReplyType()) {
    case ASSISTANT_REPLY:
    case INVALIDATE_REPLY:
      owner = AssistantThreadMessageOwner.ASSISTANT;
      break;
    case USER_REPLY:
      owner = AssistantThreadMessageOwner.USER;
      break;
    case ERROR_REPLY:
      owner = AssistantThreadMessageOwner.SERVER_ERROR;
      break;
    default:
    }

    // Assistant messages use the AI subtype so they can hold the invalidated flag and the
    // assistant message id that setMessageRating looks them up by.
    if (owner == AssistantThreadMessageOwner.ASSISTANT) {
      message = new AssistantThreadAiMessage();
      AssistantThreadAiMessage assistantMessage = (AssistantThreadAiMessage) message;
      assistantMessage.setIsInvalidated(dto.getIsMessageInvlid());
      assistantMessage.setAssistantMessageId(dto.getAssistantMessageId());
    } else {
      message = new AssistantThreadMessage();
    }
    message.setThread(savedThread);
    message.setContent(dto.getContent());
    message.setOwner(owner);
    message.setPosition(position);
    // The date is stored in epoch milliseconds.
    message.setDate(Instant.now().toEpochMilli());
    return message;
  }

  /**
   * Retrieves the threads statistics within a date interval, for sites with ids in a provided list.
   * 
   * @param siteIds List of site ids
   * @param dateRange The date interval
   *  
   * @return The statistics for each site.
   */
  public List<AssistantThreadsStatistics> getThreadsStatistics(List<Integer> siteIds, LongPair dateRange) {
    return threadRepository.getAssistantThreadsStatistics(siteIds, dateRange.getFirst(), dateRange.getSecond());
  }

  /**
   * Sums the per-site rows into one organization total and keeps the per-site rows alongside it. A
   * null site result gives an empty id list.
   */
  public OrganizationAssistantThreadsStatisticsDTO getOrganizationThreadsStatistics(Integer organizationId,
      LongPair dateRange) {
    List<Integer> siteIds = new ArrayList<>();
    Iterable<Site> sites = siteService.getSitesPaged(organizationId, false);
    if (sites != null) {
      for (Site site : sites) {
        siteIds.add(site.getSiteId());
      }
    }
    List<AssistantThreadsStatisticsForSite> organizationAssistantThreadsStatistics = threadRepository
        .getOrganizationAssistantThreadsStatistics(siteIds, dateRange.getFirst(), dateRange.getSecond());
    OrganizationAssistantThreadsStatisticsDTO statsDTO = new OrganizationAssistantThreadsStatisticsDTO();
    // The total is set only when there are rows. The site statistics are always set, and are empty
    // when there are no rows.
    if (!organizationAssistantThreadsStatistics.isEmpty()) {
      AssistantThreadsStatsDTO stats = new AssistantThreadsStatsDTO();
      Long assistantThreadsNo = 0l, assistantUsersNo = 0l, notUsefulRepliesNo = 0l, usefulRepliesNo = 0l,
          inaccurateRepliesNo = 0l, threadsWithErrors = 0l, totalTokens = 0l, assistantRepliesNo = 0l;
      for (AssistantThreadsStatisticsForSite s : organizationAssistantThreadsStatistics) {
        assistantThreadsNo += s.getAssistantThreadsNo();
        assistantUsersNo += s.getAssistantUsersNo();
        notUsefulRepliesNo += s.getNotUsefulRepliesNo();
        usefulRepliesNo += s.getUsefulRepliesNo();
        inaccurateRepliesNo += s.getInaccurateRepliesNo();
        threadsWithErrors += s.getThreadsWithErrors();
        totalTokens += s.getTotalTokens();
        assistantRepliesNo += s.getAssistantRepliesNo();
      }
      stats.setAssistantThreadsNo(assistantThreadsNo);
      stats.setAssistantUsersNo(assistantUsersNo);
      stats.setNotUsefulRepliesNo(notUsefulRepliesNo);
      stats.setUsefulRepliesNo(usefulRepliesNo);
      stats.setInaccurateRepliesNo(inaccurateRepliesNo);
      stats.setThreadsWithErrors(threadsWithErrors);
      stats.setTotalTokens(totalTokens);
      // The averages use double division, so a zero thread or user count gives NaN or Infinity
      // rather than an exception. For example, 40 assistant replies over 8 threads gives 5.0.
      stats.setAssistantRepliesAverage((double) assistantRepliesNo / (double) assistantThreadsNo);
      stats.setTotalTokensAverage((double) totalTokens / (double) assistantThreadsNo);
      stats.setThreadsPerUser((double) assistantThreadsNo / (double) assistantUsersNo);
      statsDTO.setTotal(stats);
    }
    statsDTO.setSiteStatistics(ThreadsStatisticsDTOConverter.convert(organizationAssistantThreadsStatistics));
    return statsDTO;
  }

  /**
   * Get the Assistant threads count for each version of an organization's sites, in a given date interval.
   * 
   * @param orgSiteIds The identifiers of the organization's sites
   * @param dateRange The date range
   *  
   * @return List with the count of Assistant threads for each version.
   */
  public List<AssistantThreadsCountByVersion> getThreadsCountByVersion(List<Integer> orgSiteIds, LongPair dateRange) {
    return threadRepository.findEachVersionAssistantThreadsCountFor(orgSiteIds, dateRange.getFirst(), dateRange.getSecond());
  }

  /**
   * Get the Assistant threads count for the given site.
   * 
   * @param site Site.
   * @param dateRange The date interval.
   * 
   * @return The count of the Assistant threads for the site.
   */
  public Long getSiteThreadsCount(Site site, LongPair dateRange) {
    // Get the versions of the given site.
    List<Version> orgVersions = siteService.getVersionList(site.getSiteId());
  
    List<Integer> versionsIds = new ArrayList<Integer>();
    for (Version version : orgVersions) {
      versionsIds.add(version.getVersionId());
    }
    
    return threadRepository.countByOwnerAndVersionsAndDateInterval(versionsIds, dateRange.getFirst(), dateRange.getSecond());
  }
  
  /**
   * Delete the assistant threads for a version.
   * 
   * @param version The version to delete the assistant threads.
   */
  @Transactional
  public void deleteByVersion(Version version) {
    threadRepository.deleteAllByVersion(version);
  }

  /**
   * Sum the number of tokens used for the thread with the given id.
   * 
   * @param threadId The thread id.
   * @param tokens The tokens to sum.
   */
  public void addTokens(Integer threadId, long tokens) {
    Optional<AssistantThread> threadOpt = threadRepository.findByThreadId(threadId);
    if (threadOpt.isPresent()) {
      AssistantThread thread = threadOpt.get();
      // A save failure here is not caught and reaches the caller. A missing thread only logs at
      // debug level, and its tokens are dropped.
      thread.setNoOfTokens(thread.getNoOfTokens() + tokens);
      
      threadRepository.save(thread);
    } else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Unable to find the thread for id " + threadId);
      }
    }    
  }

  /**
   * Change user's threads to use another user.
   * 
   * @param user The user for which to reassign the threads.
   */
  public void reassignThreads(User user) {
    // Get user's threads, if any.
    List<AssistantThread> threads = threadRepository.findAllByUserId(user.getId());

    // Threads move to the user with the placeholder address in the same organization, and the
    // first match wins. If that organization has no such user, the threads keep their owner.
    if (threads != null && !threads.isEmpty()) {
      int orgId = user.getOrganization().getId();
      for (User deleteUser : userService.findUsersByEmail("userdeleted@userdeleted.com")) {
        if (deleteUser.getOrganization().getId() == orgId) {
          // This is the user to use for threads reassign.
          for (AssistantThread thread : threads) {
            // Save the thread to use another user.
            thread.setUserId(deleteUser.getId());
            threadRepository.save(thread);
          }
          break;
        }
      }
    }
  }
  

  
  /**
   * Find messages.
   * 
   * @param textContent Content to filter by.
   * @param pageable Pagination.
   * 
   * @return The messages.
   */
  public Page<AssistantThreadMessage> findMessages(
      Integer siteId,
      List<Integer> versionIds, 
      String textContent, Long dateInterval, 
      boolean invalid,
      boolean invalidated, 
      AssistantThreadMessageRating rating, 
      Pageable pageable) {
    
    // Requested version ids that are not versions of this site are dropped, which limits the
    // search to the site.
    List<Version> versions = siteService.getVersionList(siteId);
    List<Version> filteredVersions = versions.stream()
        .filter(version -> versionIds.contains(version.getVersionId()))
        .collect(Collectors.toList());

    List<AssistantThread> filteredThreads = threadRepository.findAllByVersionIn(filteredVersions);
    
    // Only one filter applies: invalidated wins over invalid, and rating is used only when neither
    // is set. Each filter runs one message query per thread.
    if (invalidated) {
      filteredThreads = filteredThreads.stream()
          .filter(thread -> {
            List<? extends AssistantThreadMessage> threadMessages = messageRepository.findByThreadAndIsInvalidated(thread, invalidated);
            return !threadMessages.isEmpty();
          })
          .collect(Collectors.toList());
    } else if (invalid) {
      filteredThreads = filteredThreads.stream()
          .filter(thread -> {
            List<AssistantThreadMessage> threadMessages = messageRepository.findByThreadAndOwner(thread, AssistantThreadMessageOwner.SERVER_ERROR);
            return !threadMessages.isEmpty();
          })
          .collect(Collectors.toList());
    } else {
      if (rating != null) {
        filteredThreads = filteredThreads.stream()
            .filter(thread -> {
              List<? extends AssistantThreadMessage> threadMessages = messageRepository.findByThreadAndRating(thread, rating);
              return !threadMessages.isEmpty();
            })
            .collect(Collectors.toList());
      }
    }

    Long unixTime = DateUtils.currentTimeMillis() - dateInterval;
    // Only user messages at position 1 of the remaining threads are returned, so each thread
    // appears at most once, by its opening user message.
    return messageRepository.findByContentAndThreadAndOwnerAndPositionAndDate(
        filteredThreads,
        AssistantThreadMessageOwner.USER,
        /* position */ 1,
        textContent,
        unixTime,
        pageable);
  }

  /**
   * Retrieve multiple thread labels, info that should be displayed in a multiple selection list item.
   * 
   * @param thread Thread to get the labels of.
   * 
   * @return Labels.
   */
  public ThreadLabelsDTO getThreadLabels(AssistantThread thread){
    boolean hasServerError = false;
    boolean hasInvalidated = false;
    boolean hasLike = false;
    boolean hasDislike = false;

    // A thread gets each label if any one of its messages qualifies.
    for (AssistantThreadMessage message: messageRepository.findAllByThread(thread)) {
      if (message.getOwner() == AssistantThreadMessageOwner.SERVER_ERROR) {
        hasServerError = true;
      }
      if (message.getIsInvalidated()) {
        hasInvalidated = true;
      }
      if (message.getRating() == AssistantThreadMessageRating.LIKE) {
        hasLike = true;
      }
      if (message.getRating() == AssistantThreadMessageRating.DISLIKE) {
        hasDislike= true;
      }
    }

    return new ThreadLabelsDTO(hasServerError, hasInvalidated, hasLike, hasDislike);
  }

  /**
   * Checks whether the current AssistantThread belongs to the current site.
   * 
   * @param thread The current thread.
   */
  public void checkThreadAccess(Integer siteId, AssistantThread thread) {
    List<Version> allowedVersions = siteService.getVersionList(siteId);
    boolean access = allowedVersions.stream()
        .anyMatch(version -> version.getVersionId().equals(thread.getVersion().getVersionId()));
    
    // A thread of another site is reported as not found, the same error getThread gives for an
    // unknown id.
    if (!access) {
      // Thread does not belong to the current site.
      throw new EntityNotFoundException(ApiErrorMessage.ASSISTANT_THREAD_NOT_FOUND);
    }
  }

  /**
   * Retrieves the messages of a thread, authorized
   * 
   * @param threadId The ID of the thread
   * 
   * @return The thread messages
   */
  public List<AssistantThreadMessage> getThreadMessages(Integer siteId, Integer threadId) {
    AssistantThread thread = getThread(threadId);
    // The access check runs before any message is read.
    checkThreadAccess(siteId, thread);

    return messageRepository.findAllByThread(thread);
  }

  /**
   * Retrieves a thread by ID
   * 
   * @param threadId The ID of the thread to retrieve.
   * 
   * @return The thread with given ID
   */
  public AssistantThread getThread(Integer threadId) {
    return threadRepository.findByThreadId(threadId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ASSISTANT_THREAD_NOT_FOUND));
  }
  
  /**
   * Get the Assistant threads users count for each version of an organization's sites, in a given date interval.
   * 
   * @param orgSiteIds The identifiers of the organization's sites
   * @param dateRange The date range
   *  
   * @return List with the count of Assistant threads users for each version.
   */
  public List<AssistantThreadsUsersCountByVersion> getUsersCountByVersion(List<Integer> orgSiteIds, LongPair dateRange) {
    return threadRepository.
        findEachVersionAssistantThreadsUsersCountFor(
            orgSiteIds, 
            dateRange.getFirst(),
            dateRange.getSecond());
  }

  /**
   * Get the Assistant threads users count for the given site.
   * 
   * @param site Site.
   * @param dateRange The date interval.
   * 
   * @return The count of the Assistant threads users for the site.
   */
  public Long getSiteUniqueUsersCount(Site site, LongPair dateRange) {
    // Get the versions of the given site.
    List<Version> orgVersions = siteService.getVersionList(site.getSiteId());
  
    List<Integer> versionsIds = new ArrayList<Integer>();
    for (Version version : orgVersions) {
      versionsIds.add(version.getVersionId());
    }
    
    return threadRepository.countUniqueUsersBySiteAndDateInterval(versionsIds, dateRange.getFirst(), dateRange.getSecond());
  }
  
  /**
   * Sets an AI message rating.
   * 
   * @param assistantThreadId The AI message id.
   * 
   * @param rating The rating to set.
   */
  public void setMessageRating(String assistantThreadId, AssistantThreadMessageRating rating) {
    // The lookup is by the assistant message id, not the database id.
    Optional<AssistantThreadAiMessage> assistantThreadMessage = messageRepository.findByAssistantMessageId(assistantThreadId);
    
    if (assistantThreadMessage.isPresent()) {
      AssistantThreadAiMessage message = assistantThreadMessage.get();
      message.setRating(rating);
      messageRepository.save(message);
    } else {
      throw new EntityNotFoundException(ApiErrorMessage.ASSISTANT_THREAD_MESSAGE_NOT_FOUND);
    }
  }
  
  /**
   * Saves an AI thread messages to the database.
   * 
   * @param messageDTOs The thread messages
   * 
   * @return The thread ID.
   */
  public Integer saveMessages(List<OutputUIMessageDTO> messageDTOs, Integer versionId, String chatbotId, Integer userId) {
    // This stays -1 until the first assistant or user message is saved. Each later reply then uses
    // the id returned by the previous save.
    Integer savedThreadId = -1;
    
    for (OutputUIMessageDTO outputUIMessageDTO : messageDTOs) {
      String messageType = outputUIMessageDTO.getType();
      
      // Only assistant, user and related-links messages are stored; other types are skipped.
      if ("assistant".equals(messageType) || "user".equals(messageType)) {
        AssistantReplyType replyType = "assistant".equals(messageType) ?
            AssistantReplyType.ASSISTANT_REPLY :
              AssistantReplyType.USER_REPLY;
        // The message's invalid flag is the negation of isValid.
        savedThreadId = saveReply(new UpdateAssistantThreadDTO(
            versionId,          
            chatbotId, 
            savedThreadId, 
            outputUIMessageDTO.getContent(), 
            replyType, 
            userId, 
            !outputUIMessageDTO.isValid(), 
            outputUIMessageDTO.getId()));
      } else if ("related-links".equals(messageType)) {
        // Related links attach to the thread id saved so far, so they must follow a user or
        // assistant message. getThread throws when the id matches no thread.
        saveSearchResults(savedThreadId, outputUIMessageDTO.getCollapsedMessage(), outputUIMessageDTO.getContent());
      }
    }
    return savedThreadId;
  }
  
  /**
   * Saves the messages of a search summary in a thread of the chat that continues it, and returns
   * them as chat messages (the user and assistant ones).
   * 
   * @param messageDTOs The messages of the search summary.
   * @param versionId   The version.
   * @param chatbotId   The id of the chat that continues the summary.
   * @param userId      The user.
   * 
   * @return The user and assistant messages, as chat messages.
   */
  public List<ChatMessage> buildMessages(List<OutputUIMessageDTO> messageDTOs, Integer versionId, String chatbotId,
      Integer userId) {
    saveMessages(messageDTOs, versionId, chatbotId, userId);
    return messageDTOs.stream()
        .filter(message -> "assistant".equals(message.getType()) || "user".equals(message.getType()))
        .map(message -> new ChatMessage("assistant".equals(message.getType()) ? ChatMessageRole.ASSISTANT.value()
            : ChatMessageRole.USER.value(), message.getContent()))
        .collect(Collectors.toList());
  }

  /**
   * Saves an AI thread documentation message to the database.
   * 
   * @param threadId The thread ID.
   * @param collapsed The collapsed message.
   * @param searchResults The search results.
   */
  public void saveSearchResults(Integer threadId, String collapsed, String searchResults) {    
    AssistantThread thread = getThread(threadId);
    Integer position = messageRepository.findTopByThreadOrderByIdDesc(thread)
        .map(message -> message.getPosition() + 1).orElse(1);

    // The content is stored as a JSON object with the keys searchResults and collapsedMessage.
    Map<String, String> content = new HashMap<>();
    content.put("searchResults", searchResults);
    content.put("collapsedMessage", collapsed);
    
    ObjectMapper mapper = new ObjectMapper();
    String json = null;
    
    try {
      // A serialization failure is logged and no message is saved.
      json = mapper.writeValueAsString(content);
      
      AssistantThreadMessage message = new AssistantThreadMessage();
      message.setThread(thread);
      message.setContent(json);
      message.setOwner(AssistantThreadMessageOwner.DOCUMENTATION);
      message.setPosition(position);
      message.setDate(Instant.now().toEpochMilli());
      messageRepository.save(message);
    } catch (JsonProcessingException e) {
      LOGGER.error("Unable to save search results for the documentation message.", e);
    }
  }
  
  /**
   * Get the number of AI chat threads for a list of sites of an organization.
   * 
   * @param siteIds List of sites.
   * @param organizationId The organization of the sites.
   * 
   * @return A list of sites with their number of AI chat threads.
   */
  public List<SiteAiThreadsCount> countThreadsBySites(List<Integer> siteIds, int organizationId) {
    return threadRepository.findSiteAiThreadsCount(siteIds, organizationId);
  }

  /**
   * Notifications are keyed by organization and day.
   */
  public Optional<AIThreadsNotification> findNotification(Integer organizationId, long day) {
    return notificationsRepository.findByOrganizationIdAndDay(organizationId, day);
  }

  public void saveNotification(Integer organizationId, long day) {
    AIThreadsNotification notification = new AIThreadsNotification();
    notification.setOrganizationId(organizationId);
    notification.setDay(day);
    notificationsRepository.save(notification);
  }

  /**
   * Retrieves the threads statistics for the given site and day.
   * 
   * @param siteId The site ID
   * @param day The day for which to get the statistics
   * 
   * @return The statistics.
   */
  public AssistantThreadsStatisticsForSite getThreadsStatisticsBySiteAndDay(Integer siteId, long day) {
    return threadRepository.getAssistantThreadsStatisticsBySiteAndDay(siteId, day);
  }
  
  /**
   * Deletes the threads notifications for an organization.
   * 
   * @param organizationId The organization ID.
   */
  public void deleteNotificationsByOrganization(Integer organizationId) {
    notificationsRepository.deleteAllByOrganizationId(organizationId);
  }
}
