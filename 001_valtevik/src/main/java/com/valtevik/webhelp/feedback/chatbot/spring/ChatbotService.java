/*
 * Resolves a deployment token to a non-deleted Version and hands out chatbot sessions.
 * resolveVersion decodes the token, reads its deployment id claim and loads that version, and each
 * kind of failure ends in a distinct exception. getOrCreateChatbot keeps one FunctionChatSession
 * per user id and version id pair in a synchronized map and builds missing ones through
 * createChatbot, while findChatbot only reads that map.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.MissingApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.FunctionChatSession;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatbotService {

  private static final Logger logger = LoggerFactory.getLogger(ChatbotService.class);

  /**
   * The synchronizedMap wrapper makes single get and put calls thread-safe, but compound steps
   * must hold the lock of the map itself.
   */
  private Map<ChatbotKey, Chatbot> chatSessions = Collections.synchronizedMap(new HashMap<ChatbotKey, Chatbot>());
  
  @Autowired
  private OpenAiClient openAiClient;
  
  @Autowired
  private ChatSearchService chatbotFactory;
  
  
  @Autowired
  private TokenService tokenParser;
  
  @Autowired
  private VersionService versionService;

  @Autowired
  private AssistantThreadService assistantSettings;
  
  public Version resolveVersion(final String deploymentToken) {
    if (deploymentToken == null) {
      throw new MissingApplicationTokenException(null);
    }
    // Resolve from the token the version from database.
    Integer versionId;
    try {
      // The claim is read as a Number so that any numeric type works, then narrowed with intValue;
      // a token without the claim throws InvalidApplicationTokenException.
      versionId = Optional.ofNullable((Number) tokenParser.decodeToken(deploymentToken)
        .getClaim(ClaimName.DEPLOYMENT_ID)).map(Number::intValue).orElseThrow(() -> new InvalidApplicationTokenException(null));
      
      // A version absent from the database and one flagged deleted both end in
      // VersionDeletedException.
      Version version = Optional.ofNullable(versionService.findVersionById(versionId))
        .filter(v -> !v.getIsDeleted())
        .orElseThrow(() -> new VersionDeletedException(versionId));
      return version;
    } catch (TokenDecodingException | IllegalArgumentException e) {
      // Decoding failures and IllegalArgumentException are logged with the raw token and rethrown
      // as InvalidApplicationTokenException, keeping the cause.
      logger.error("Cannot decode token: {}\n\n DeploymentToken: {}", e.getMessage(), deploymentToken, e);
      throw new InvalidApplicationTokenException(null, e);
    }
  }
  
  /**
   * Builds a fresh session on every call and does not put it in chatSessions.
   */
  public Chatbot createChatbot(User connectedUser, Version version) {
    Integer versionId = version.getVersionId();
    FunctionChatSession chatbot =  new FunctionChatSession(versionId, versionService, openAiClient,
            chatbotFactory);
    chatbot.setThreadService(assistantSettings);
    return chatbot;
  }
  
  public Optional<Chatbot>  findChatbot(User connectedUser, Version version) {
    Chatbot chatbot = chatSessions.get(new ChatbotKey(connectedUser.getId(), version.getVersionId()));
    return Optional.ofNullable(chatbot);
  }
  
  
  /**
   * The wrapper locks on itself, so holding this lock makes the get and the put one atomic step,
   * and two concurrent first calls share one chatbot.
   */
  public Chatbot getOrCreateChatbot(User connectedUser, Version version) {
    synchronized (chatSessions) {
      ChatbotKey chatbotKey = new ChatbotKey(connectedUser.getId(), version.getVersionId());
      Chatbot chatbot = chatSessions.get(chatbotKey);
      if (chatbot == null) {
        chatbot = createChatbot(connectedUser, version);
        chatSessions.put(chatbotKey, chatbot);
      }
      return chatbot;
    }
  }

  @Data
  @AllArgsConstructor
  private static class ChatbotKey {
    private int userId;
    private int versionId;
  }
}
