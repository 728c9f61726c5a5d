/*
 * Receives chat commands from the UI and forwards them to the user's chatbot. Sending and stopping
 * arrive as STOMP messages, where the user is found from the WebSocket principal, while clearing
 * is an HTTP POST that uses the current user. Every path resolves the deployment token to a
 * version and looks up the existing chatbot for that user and version; none creates one. Replies
 * to a sent message are streamed by a listener to the topic named after the conversation.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedAccessException;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.security.Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.handler.annotation.DestinationVariable;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.security.core.parameters.P;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller which passes the chat messages from UI to the background chatbot.
 */
@Controller
public class ChatMessageController {
  private static final Logger logger = LoggerFactory.getLogger(ChatMessageController.class);
  /**
   * Both loggers use the class name, so they resolve to the same logger category.
   */
  private final static Logger messageLogger = LoggerFactory.getLogger(ChatMessageController.class.getName());
  
  @Autowired
  private SimpMessagingTemplate messagingTemplate;

  @Autowired
  private ChatbotService chatService;
  
  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private CurrentUserProviderImpl userService;
  
  @Autowired
  private AssistantThreadService assistantService;
  
  /**
   * UI calls this service to stop the current streaming response.
   */
  @MessageMapping("/stop-chat/{deploymentToken}")
  public void stopChat(@DestinationVariable("deploymentToken") String deploymentToken, Principal principal) {
    // A principal with no matching user is treated as an expired session.
    User user = userService
      .findUserByPrincipal(principal)
      .orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.USER_SESSION_EXPIRED));
    Version version = chatService.resolveVersion(deploymentToken);
    Chatbot chatbot = chatService.findChatbot(user, version)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.CHAT_NOT_FOUND)); 
    chatbot.stop();
  }

  /**
   * Clear chat and scrollback messages
   */
  @PostMapping("/api/chat/clear")
  public ResponseEntity<Void> clearChat(@RequestParam(name = "deploymentToken", required = false) @P("deploymentToken") String deploymentToken, Model model) {
    User user = userService.getCurrentUser();
    Version version = chatService.resolveVersion(deploymentToken);
    Chatbot chatbot = chatService.findChatbot(user, version).orElse(null);
    if (chatbot != null) {
      // Stopping first halts any streaming reply before the message history is emptied.
      chatbot.stop();
      chatbot.clearMessages();
    }
    return ResponseEntity.ok().build();
  }
  
  
  /**
   * UI calls this service to send a new message.
   */
  @MessageMapping("/send/{deploymentToken}")
  public void sendMessage(@Payload InputUIMessageDTO message,
      @DestinationVariable("deploymentToken") String deploymentToken,
      Principal principal) {
    messageLogger.info("Got from the UI {} ", message);
    // These lookups sit outside the try block, so a missing user or chat throws out of the handler
    // instead of being logged below.
    User user = userService.findUserByPrincipal(principal)
        .orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.USER_SESSION_EXPIRED));
    Version version = chatService.resolveVersion(deploymentToken);
    Chatbot chatbot = chatService.findChatbot(user, version)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.CHAT_NOT_FOUND));   
    // The destination is /topic/chat/ plus the conversation id, which falls under the broker's
    // /topic prefix.
    String destination = ChatTopics.topicDestination(chatbot.getConversationId());
    try {
      // A fresh listener is built for each message, bound to this chatbot, the messaging template
      // and the destination.
      StompChatbotListener chatbotListener = new StompChatbotListener(chatbot, messagingTemplate, destination);
			chatbotListener.setAssistantSettings(assistantService);
			Integer userId = user.getId();
      chatbot.sendMessage(message, userId, chatbotListener);
    } catch (Exception e) {
      messageLogger.error(e.getMessage(), e);
    }
  }
}
