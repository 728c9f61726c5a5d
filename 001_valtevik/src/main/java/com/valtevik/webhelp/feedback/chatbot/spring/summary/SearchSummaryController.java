package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.feedback.database.entities.AssistantSearchCache;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchCacheService;
import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatbotService;
import com.valtevik.webhelp.feedback.chatbot.spring.StompChatbotListener;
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

@RestController
/**
 * Controller that resolves the version from a deployment token, creates search summary bots
 * and sends their replies to STOMP endpoints.
 *
 */
public class SearchSummaryController {

  private static final Logger logger = LoggerFactory.getLogger(SearchSummaryController.class);

  /**
   * At most 10 checks with 500 ms sleeps between them, so a failing check holds the request thread
   * about 5 s.
   */
  private static final int RETRY_DELAY_MS = 500;  // Delay between retries (ms)
  private static final int MAX_RETRIES = 10;      // Maximum number of attempts

  /**
   * Static maps shared by all requests and keyed by STOMP session id. CONNECTED_SESSIONS turns
   * true on connect, and its entry is removed when the session disconnects.
   * SESSION_DESTINATIONS holds the last summary destination per session.
   */
  static final ConcurrentHashMap<String, AtomicBoolean> CONNECTED_SESSIONS = new ConcurrentHashMap<>();
  static final ConcurrentHashMap<String, String> SESSION_DESTINATIONS = new ConcurrentHashMap<>();


  @Autowired
  private ChatbotService chatbotService;

  @Autowired
  private ChatSessionManager chatSessionManager;

  @Autowired
  private SimpMessagingTemplate messagingTemplate;

  @Autowired
  private AssistantSearchSummaryService assistantSearchSummaryService;

  @Autowired
  private AssistantSearchCacheService searchCacheService;

  @Autowired
  private TextSearchIndexService textSearchIndexService;
  
  /**
   * Creates a new bot instance for the version resolved from the given deployment token.
   */
  @GetMapping("api/search-assistant/create-bot")
  public ResponseEntity<SearchSummaryBotDTO> createBot(
      @P("deploymentToken")
      @RequestParam(name = "deploymentToken", required = true)
      final String deploymentToken) {
    try {
      // Token and version errors are caught below and answered as 500 with a generic message, not
      // their own status.
      Version version = chatbotService.resolveVersion(deploymentToken);

      SearchSummaryChatbot chatbot = chatSessionManager.createChatbot(version);
      String stompEndpoint = buildStompEndpoint(chatbot.getConversationId());
      logger.info("controler stompEndpoint " + stompEndpoint);
      logger.info("UNIQUE ID" + chatbot.getConversationId());

      // The conversation id is the bot id that the other endpoints expect as searchBotId.
      return ResponseEntity.ok(new SearchSummaryBotDTO(chatbot.getConversationId(), stompEndpoint, null));
    } catch (Exception e) {
      logger.error("Error creating bot", e);
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
          .body(new SearchSummaryBotDTO(null, null, "An error occurred while creating the bot"));
    }
  }

  /**
   * Verifies if the search summary can be fetched for a given assistant.
   */
  @GetMapping("api/search-assistant/can-fetch-summary")
  public ResponseEntity<String> canFetchSummary(@P("searchBotId") @RequestParam(name = "searchBotId", required = true) final String searchBotId,
                                                 @P("stompEndpoint") @RequestParam(name = "stompEndpoint", required = true) final String stompEndpoint) {
    try {
      // The NOT_FOUND thrown below is answered as 404; every other failure here as 503.
      SearchSummaryChatbot chatbot = chatSessionManager.getChatbot(searchBotId);
      if (chatbot == null) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.SEARCH_SUMMARY_BOT_NOT_FOUND, ApiErrorMessage.SEARCH_SUMMARY_BOT_NOT_FOUND);
      }
      boolean valid = false;

      // Waits for a client to subscribe to exactly this endpoint and stay connected, since replies
      // are sent only there. The sleep follows every failed check, the last one included.
      for (int i = 0; i < MAX_RETRIES; i++) {
        for (String sessionId : SESSION_DESTINATIONS.keySet()) {
          if (stompEndpoint.equals(SESSION_DESTINATIONS.get(sessionId))) {
            // A session with no connect event counts as not connected.
            if (CONNECTED_SESSIONS.getOrDefault(sessionId, new AtomicBoolean(false)).get()) {
              valid = true;
              break;
            }
          }
        }
        if (valid) break;

        // An interrupt during the sleep falls into the catch and returns 503.
        Thread.sleep(RETRY_DELAY_MS);
      }

      if (!valid) {
        logger.error("WebSocket still not connected after retries. Aborting search.");
      }

      if (valid) {
        return ResponseEntity.ok("can-fetch-summary");
      } else {
        return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
            .body("WebSocket is not available. Please try again later.");
      }
    } catch (ApiErrorException e) {
      return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
    } catch (Exception e) {
      return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
          .body("WebSocket is not available. Please try again later.");
    }
  }

  /**
   * Asks the search query to the bot; the reply is sent to the given STOMP endpoint.
   */
  @GetMapping("api/search-assistant/fetch-summary")
  public ResponseEntity<String> fetchSummary(@P("searchBotId") @RequestParam(name = "searchBotId", required = true) final String searchBotId,
      @P("stompEndpoint") @RequestParam(name = "stompEndpoint", required = true) final String stompEndpoint,
      @P("searchQuery") @RequestParam(name = "searchQuery", required = true) final String searchQuery) {
    try {
      SearchSummaryChatbot chatbot = chatSessionManager.getChatbot(searchBotId);
      if (chatbot == null) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.SEARCH_SUMMARY_BOT_NOT_FOUND, ApiErrorMessage.SEARCH_SUMMARY_BOT_NOT_FOUND);
      }

      String botEndpoint = buildStompEndpoint(chatbot.getConversationId());
      // The endpoint must be the bot's own topic, so replies only ever go to this conversation's
      // destination.
      if (!botEndpoint.equals(stompEndpoint)) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.SEARCH_SUMMARY_BOT_NOT_FOUND, ApiErrorMessage.SEARCH_SUMMARY_BOT_NOT_FOUND);
      }

      StompChatbotListener listener = new StompChatbotListener(chatbot, messagingTemplate,
          botEndpoint);
      // Only search-summary token counting is attached; no thread service is set.
      listener.setAssistantListener(assistantSearchSummaryService);
      chatbot.askSearchQuery(searchQuery, listener);
      return ResponseEntity.ok("fetch-summary");
    } catch (ApiErrorException e) {
      return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
    } catch (Exception e) {
      logger.error("Error fetching search summary", e);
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
  @GetMapping("api/search-assistant/cached-response")
  public ResponseEntity<SearchSummaryCacheDTO> getCachedResponse(
      @P("deploymentToken") @RequestParam(name = "deploymentToken", required = true) String deploymentToken,
      @P("searchQuery") @RequestParam(name = "searchQuery", required = true) String searchQuery) {
    try {
      Version version = chatbotService.resolveVersion(deploymentToken);
      // The cache is keyed by the lower-cased query.
      AssistantSearchCache cache = searchCacheService.findLatestCache(version, searchQuery.toLowerCase());
      if (cache != null) {
        TextSearchIndexDTO index = textSearchIndexService.getIndexDTOByVersion(version.getVersionId());
        // A cached answer is served only while it is newer than the last indexing of the version.
        if (searchCacheService.isFresh(cache, index.getLastIndexedDate())) {
          return ResponseEntity.ok(new SearchSummaryCacheDTO(cache.getChatbotId(), cache.getResponse()));
        }
      }
      return ResponseEntity.ok(new SearchSummaryCacheDTO(null, "Not Available"));
    } catch (Exception e) {
      logger.error("Error retrieving the cached response of the search summary", e);
      return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
          .body(new SearchSummaryCacheDTO(null, "An error occurred while searching for the ai summary cached response."));
    }
  }

  @EventListener
  public void onSessionConnected(SessionConnectedEvent event) {
    // Connects are recorded for every STOMP session, not only summary ones.
    String connectStompSessionId = StompHeaderAccessor.wrap(event.getMessage()).getSessionId();
    if (connectStompSessionId != null) {
      CONNECTED_SESSIONS.put(connectStompSessionId, new AtomicBoolean(true));
    }
  }

  /**
   * Build a stomp endpoint.
   * 
   * @param conversationId The conversation id.
   * @return An absolute stomp endpoint.
   */
  private String buildStompEndpoint(String conversationId) {
    // Conversation "abc" gives "/topic/summary/abc". It contains "/summary", so
    // onSessionSubscribed tracks subscriptions to it.
    String stompEndpoint = "/topic/summary/" + conversationId;
    return stompEndpoint;
  }

  @EventListener
  public void onSessionDisconnected(SessionDisconnectEvent event) {
    var headerAccessor = StompHeaderAccessor.wrap(event.getMessage());
    String disconnectStompSessionId = headerAccessor.getSessionId();

    if (disconnectStompSessionId != null) {
      String destination = SESSION_DESTINATIONS.get(disconnectStompSessionId);

      // Only sessions with a tracked summary destination are logged and lose their destination.
      // Every session's connected entry is removed.
      if (destination != null && destination.contains("/summary")) {
        logger.error("WebSocket disconnected (Search Summary): sessionId = " + disconnectStompSessionId);
        SESSION_DESTINATIONS.remove(disconnectStompSessionId);
      }
      CONNECTED_SESSIONS.remove(disconnectStompSessionId);
    }
  }

  @EventListener
  public void onSessionSubscribed(SessionSubscribeEvent event) {
    var headerAccessor = StompHeaderAccessor.wrap(event.getMessage());
    String subStompSessionId = headerAccessor.getSessionId();
    String destination = headerAccessor.getDestination();

    // Substring match, not prefix: any destination containing "/summary" is tracked. A later
    // subscribe replaces the session's earlier destination.
    if (subStompSessionId != null && destination != null && destination.contains("/summary")) {
      SESSION_DESTINATIONS.put(subStompSessionId, destination);
    }
  }

}
