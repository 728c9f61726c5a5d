/*
 * Resolves a deployment token to a live documentation version and keeps one chat session per user
 * and version in memory. findVersionByToken yields the Version whose ID, together with the user
 * ID, keys the sessions map. getOrCreateChatbot reuses the stored session for that pair or builds
 * a FunctionCallingChat through createChatbot and stores it. No code shown here removes entries
 * from the map.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.MissingApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.ChatSession;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.FunctionCallingChat;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatbotService {

  /**
   * Application logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(ChatbotService.class);

  /**
   * The sessions created on this server.
   */
  private Map<ChatbotKey, ChatSession> sessions = Collections.synchronizedMap(new HashMap<>());

  /**
   * The connection details for the OpenAI API.
   */
  @Autowired
  private OpenAIConnectionDetailsService openAiClient;

  @Autowired
  private ChatSearchService chatSearchService;

  @Autowired
  private TokenService tokenService;

  @Autowired
  private VersionService versionService;

  @Autowired
  private AssistantThreadService assistantService;

  /**
   * Find and validate the version associated with the token.
   * 
   * @param token The deployment token.
   * @return the version.
   * 
   * @throws MissingApplicationTokenException     The deployment token is missing.
   * @throws InvalidApplicationTokenException    No deployment found in the token.
   * @throws VersionDeletedException     The version was deleted.
   */
  public Version findVersionByToken(String token) {
    if (token == null) {
      throw new MissingApplicationTokenException(null);
    }

    Version version;
    try {
      // The token's deployment-id claim is taken as the version ID; a missing claim ends in
      // InvalidApplicationTokenException, while an ID with no version or with a version flagged
      // deleted both end in VersionDeletedException.
      Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(token).getClaim(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
      version = Optional.ofNullable(versionService.findVersionById(versionId))
          .filter(v -> !v.getIsDeleted())
          .orElseThrow(() -> new VersionDeletedException(versionId));
    } catch (TokenDecodeException | IllegalArgumentException ex) {
      logger.error("Cannot decode token: {}", ex.getMessage(), ex);
      // Decode failures and IllegalArgumentException are both reported as an invalid token, with
      // the original exception kept as cause.
      throw new InvalidApplicationTokenException(null, ex);
    }
    return version;
  }

  /**
   * Create the chatbot.
   * 
   * @param user    The user.
   * @param version The version.
   * @return the chatbot.
   */
  public ChatSession createChatbot(User user, Version version) {
    Integer versionId = version.getVersionId();
    ChatSession session;

    // Builds a new session on every call without registering it, since only getOrCreateChatbot
    // stores sessions; the assistant thread service is set right after construction, before the
    // session is returned.
    session = new FunctionCallingChat(versionId, versionService, openAiClient, chatSearchService);
    ((FunctionCallingChat)session).setThreadService(assistantService);

    return session;
  }

  public Optional<ChatSession> findChatbot(User user, Version version) {
    // Lookup only: returns empty when no session is stored for this user and version, and never
    // creates one.
    return Optional.ofNullable(sessions.get(new ChatbotKey(user.getId(), version.getVersionId())));
  }
  
  public ChatSession getOrCreateChatbot(User user, Version version) {
    // Locking the synchronized map itself makes the get, create and put one atomic step, so two
    // concurrent requests for the same user and version share one session instead of each creating
    // its own.
    synchronized (sessions) {
      ChatbotKey ck = new ChatbotKey(user.getId(), version.getVersionId());
      ChatSession session = sessions.get(ck);
      if(session == null) {
        session = createChatbot(user, version);
        
        sessions.put(ck, session);
      }
      return session;
    }
  }
  
  
  /**
   * Lombok equals and hashCode over userId and versionId let a freshly built key, for example user
   * 7 with version 3, find the session stored under an earlier key holding 7 and 3.
   */
  @EqualsAndHashCode
  @ToString
  private static class ChatbotKey {
    private int userId;
    private int versionId;

    public ChatbotKey(int userId, int versionId) {
      this.userId = userId;
      this.versionId = versionId;
    }
  }
}
