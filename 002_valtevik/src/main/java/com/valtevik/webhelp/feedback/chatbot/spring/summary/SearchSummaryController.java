package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatbotService;
import com.valtevik.webhelp.feedback.chatbot.spring.SearchSummaryResponseHandler;
import com.valtevik.webhelp.feedback.search.TextSearchIndexDTO;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.socket.messaging.SessionConnectedEvent;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;
import org.springframework.web.socket.messaging.SessionSubscribeEvent;

/**
 * REST controller responsible for creating ai search summary bots and returning
 * cached responses from existing chatbot.
 *
 */
@RestController
public class SearchSummaryController {

  private static final Logger log = LoggerFactory.getLogger(SearchSummaryController.class);

  @Autowired
  private ChatbotService chatbotService;

  @Autowired
  private SearchSummaryChatService searchSummaryChatService;

  @Autowired
  private SimpMessagingTemplate messagingTemplate;

  @Autowired
  private AssistantSearchSummaryService assistantSummaryService;

  @Autowired
  private AssistantSearchCacheService searchCacheService;

  @Autowired
  private TextSearchIndexService textSearchIndexService;

  private static final int RETRY_DELAY_MILLIS = 500; 

  private static final int MAX_RETRIES = 10;

  /**
   * Keyed by STOMP session id. Every connected session is set to true, and its entry is removed
   * when the session disconnects.
   */
  static final ConcurrentHashMap<String, AtomicBoolean> connectedSessions = new ConcurrentHashMap<>();
  /**
   * One subscribed "/summary" destination per session id. The entry is removed on disconnect, so
   * canFetchSummary stops matching that session.
   */
  static final ConcurrentHashMap<String, String> sessionDestinations = new ConcurrentHashMap<>();

  /**
   * Create a new bot for this search summary.
   * 
   * @param deploymentToken The Version deployment token.
   * 
   * @return the new chatbot 
   */
  @GetMapping(path = {
  "api/search-assistant/create-bot" })
  public ResponseEntity<SearchSummaryBotDTO> createBot(
      @RequestParam(name = "deploymentToken", required = true) @P(value = "deploymentToken") String deploymentToken) {
    // The chat's session id serves as both the bot id and the topic suffix, e.g. "abc" gives
    // "/topic/summary/abc". A failed token lookup ends in the 500 branch.
    try {
      // Get the version.
      Version version = chatbotService.findVersionByToken(deploymentToken);
      
      // Create the bot.
      SearchSummaryChat searchSummaryChatbot = searchSummaryChatService.createChatbot(version);
      String endpoint = topicFor(searchSummaryChatbot.getSessionId());
      log.info("controler stompEndpoint " + endpoint);
      log.info("UNIQUE ID" + searchSummaryChatbot.getSessionId());
      return ResponseEntity
          .ok(new SearchSummaryBotDTO(searchSummaryChatbot.getSessionId(), endpoint, null)); 
    } catch (Exception e) {
      log.error("Error creating bot", e);
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
          .body(new SearchSummaryBotDTO(null, null, "An error occurred while creating the bot"));
    }
  }

  /**
   * Check if the search summary can be generated.
   *
   * @param searchBotId The ID of the chatbot.
   * @param stompEndpoint The STOMP endpoint for the topic.
   *
   * @return An ResponseEntity indicating the result of the summary generation process.
   */
  @GetMapping(path = {
  "api/search-assistant/can-fetch-summary" })
  public ResponseEntity<String> canFetchSummary(
      @RequestParam(name = "searchBotId", required = true) @P(value = "searchBotId") String searchBotId,
      @RequestParam(name = "stompEndpoint", required = true) @P(value = "stompEndpoint") String stompEndpoint) {
    try {
      SearchSummaryChat chat = searchSummaryChatService.findChatbot(searchBotId);
      if (chat == null) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND,
            ApiErrorCode.SEARCH_SUMMARY_BOT_NOT_FOUND, ApiErrorMessage.SEARCH_SUMMARY_BOT_NOT_FOUND);
      }
      // Retry until the WebSocket connection is established or max retries are reached
      boolean responseReady = false;
      // Polls up to MAX_RETRIES times, sleeping RETRY_DELAY_MILLIS after each miss. This blocks
      // the request thread for at most 10 × 500 = 5000 ms before answering 503.
      for (int i = 0; i < MAX_RETRIES; i++) {
        for (String sessionId : sessionDestinations.keySet()) {
          // A session counts only if it subscribed to exactly this endpoint and its connect was
          // recorded. getOrDefault treats an unrecorded connect as not connected.
          if(stompEndpoint.equals(sessionDestinations.get(sessionId))) {
            AtomicBoolean status = connectedSessions.getOrDefault(sessionId, new AtomicBoolean(false));
            if (status.get()) {
              responseReady = true;
              break;
            }
          }
        }
        if (responseReady) break;
        Thread.sleep(RETRY_DELAY_MILLIS);
      }
      if (!responseReady) {
        log.error("WebSocket still not connected after retries. Aborting search.");
      }
      if (responseReady) {
        return ResponseEntity.ok("can-fetch-summary");
      } else {
        return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body("WebSocket is not available. Please try again later.");        
      }
    } catch(ApiErrorException e) {
      return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
    } catch(Exception e) {
      return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body("WebSocket is not available. Please try again later.");
    }
  }

  /**
   * Fetch the search summary.
   *
   * @param searchBotId The ID of the chatbot.
   * @param stompEndpoint The STOMP endpoint for the topic.
   * @param searchQuery The search query.
   *
   * @return An ResponseEntity indicating the result of the summary generation process.
   */
  @GetMapping(path = { "api/search-assistant/fetch-summary" })
  public ResponseEntity<String> fetchSummary(
      @RequestParam(name = "searchBotId", required = true) @P(value = "searchBotId") String searchBotId,
      @RequestParam(name = "stompEndpoint", required = true) @P(value = "stompEndpoint") String stompEndpoint,
      @RequestParam(name = "searchQuery", required = true) @P(value = "searchQuery") String searchQuery
      ) {
    try {
      SearchSummaryChat chat = searchSummaryChatService.findChatbot(searchBotId);
      if (chat == null) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND,
            ApiErrorCode.SEARCH_SUMMARY_BOT_NOT_FOUND, ApiErrorMessage.SEARCH_SUMMARY_BOT_NOT_FOUND);
      }
      String chatTopic = topicFor(chat.getSessionId());
      // Summaries are sent only to the topic derived from the bot's own session id. Any other
      // endpoint is rejected and reported as a 500.
      if (!chatTopic.equals(stompEndpoint)) {
        throw new IllegalArgumentException("The STOMP endpoint does not belong to the search summary bot.");
      }
      // Create the callback and set up tracking
      SearchSummaryResponseHandler callback = new SearchSummaryResponseHandler(chat, messagingTemplate, chatTopic);
      callback.setSummaryService(assistantSummaryService);
      // A 200 here only means the query was handed to the chat. The summary reaches the client
      // through the handler, which is given the messaging template and the topic.
      chat.replyToQuery(searchQuery, callback);
      return ResponseEntity.ok("fetch-summary");
    } catch(ApiErrorException e) {
      return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
    } catch(Exception e) {
      log.error("Error fetching search summary", e);
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
          .body("An error occurred while fetching the search summary");
    }
  }

  /**
   * Get the cached response for a search query, if it is still fresh.
   * 
   * @param deploymentToken The Version deployment token.
   * @param searchQuery The query string for which a cached response is being fetched.
   * @return The cached response, or "Not Available" when there is none.
   */
  @GetMapping(path = { "api/search-assistant/cached-response" })
  public ResponseEntity<SearchSummaryCacheDTO> getCachedResponse(
      @RequestParam(name = "deploymentToken", required = true) @P(value = "deploymentToken") String deploymentToken,
      @RequestParam(name = "searchQuery", required = true) @P(value = "searchQuery") String searchQuery) {
    try {
      // Get the version.
      Version version = chatbotService.findVersionByToken(deploymentToken);

      // The lookup uses the lower-cased query, so "Install" and "install" look up the same entry.
      AssistantSearchCache cache = searchCacheService.findLatestCache(version, searchQuery.toLowerCase());
      if(cache != null) {
        TextSearchIndexDTO luceneDto = textSearchIndexService.getIndexDTOByVersion(version.getVersionId());
        // A cached answer is served only if it is still fresh against the last indexing date of
        // the version's search index. Otherwise the method falls through to "Not Available".
        if(searchCacheService.isFresh(cache, luceneDto.getLastIndexedDate())) {
          return ResponseEntity.ok(new SearchSummaryCacheDTO(
              cache.getChatbotId(),
              cache.getResponse()));        
        }
      } 
      // A cache miss is still a 200, so callers must check for a null id rather than the status.
      return ResponseEntity.ok(
          new SearchSummaryCacheDTO(
              null,
              "Not Available"));
    } catch(Exception e) {
      log.error("Error retieving cache response for search summary", e);
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
          .body(new SearchSummaryCacheDTO(
              null,
              "An error occurred while searching for the ai summary cached response."));
    }
  }


  @EventListener
  public void onSessionConnected(SessionConnectedEvent event) {
    // Marks every STOMP session as connected, not only summary ones. Filtering by destination
    // happens at subscription.
    String sessionId = StompHeaderAccessor.wrap(event.getMessage()).getSessionId();
    if (sessionId != null) {
      connectedSessions.put(sessionId, new AtomicBoolean(true));
    }
  }

  /**
   * fetchSummary compares the client's endpoint against this exact string, so the prefix must
   * match what clients subscribe to.
   */
  private String topicFor(String searchBotId) {
    return "/topic/summary/" + searchBotId;
  }

  @EventListener
  public void onSessionDisconnected(SessionDisconnectEvent event) {
    StompHeaderAccessor accessor = StompHeaderAccessor.wrap(event.getMessage());
    String sessionId = accessor.getSessionId();

    if (sessionId != null) {
      String destination = sessionDestinations.get(sessionId); 
      // Only sessions that subscribed to a "/summary" destination are logged and lose their
      // destination. Every session's connected flag is removed.
      if (destination != null && destination.contains("/summary")) {
        log.error("WebSocket disconnected (Search Summary): sessionId = " + sessionId);
        sessionDestinations.remove(sessionId);
      }
      connectedSessions.remove(sessionId);
    }
  }


  @EventListener
  public void onSessionSubscribed(SessionSubscribeEvent event) {
    StompHeaderAccessor accessor = StompHeaderAccessor.wrap(event.getMessage());
    String sessionId = accessor.getSessionId();
    String destination = accessor.getDestination();

    // This is a substring test, so any destination containing "/summary" is tracked. A later
    // subscription from the same session replaces the earlier destination.
    if (sessionId != null && destination != null && destination.contains("/summary")) {
      sessionDestinations.put(sessionId, destination);
    }
  }
}
