/*
 * Serves two HTTP reads on the current user's chat for a deployment: the output messages and a
 * debug transcript. Each call gets the current user, maps the optional deployment token to a
 * version through ChatbotService, and looks up the chatbot for that user and version. The
 * PreAuthorize expressions run first and receive the token under the name given in @P.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Contains async chat requests.
 */
@RestController
public class ChatController {
  @Autowired
  private ChatbotService chatService;
  
  @Autowired
  private CurrentUserProviderImpl userService;
  

  /**
   * Returns currently active chat.
   * Or HTTP 404 if there is no active chat.
   */  
  @GetMapping("/api/chat/messages")  
  @PreAuthorize("hasRightsToAccessOrganizationForChat(#deploymentToken) and userNotBannedForChat(#deploymentToken)")
  public List<OutputUIMessageDTO> getChatMessages(@RequestParam(name="deploymentToken", required = false) @P("deploymentToken") String deploymentToken) {
    User user = userService.getCurrentUser();
    // The token is optional, so a null value is passed on to resolveVersion as it is.
    Version version = chatService.resolveVersion(deploymentToken);
    // An absent chat ends the request with EntityNotFoundException carrying CHAT_NOT_FOUND;
    // nothing is created here.
    Chatbot chatbot = chatService
        .findChatbot(user, version)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.CHAT_NOT_FOUND));
    return chatbot.getOutputMessages();
  }
  
  /**
   * Returns the debug transcript of the current chat.
   */  
  @PreAuthorize("hasRightsToAccessOrganizationForChat(#deploymentToken) and userNotBannedForChat(#deploymentToken)")  
  @GetMapping("/api/chat/messages/log")
  public ChatDebugDTO getChatDebugLog(@RequestParam(name="deploymentToken", required = false) @P("deploymentToken") String deploymentToken) {
    User user = userService.getCurrentUser();
    Version version = chatService.resolveVersion(deploymentToken);
    // Unlike getChatMessages, this creates a chatbot when none exists, so the transcript request
    // does not fail for a missing chat.
    Chatbot chatbot = chatService.getOrCreateChatbot(user, version);    
    String transcript = chatbot.getTranscript();
    ChatDebugDTO dto = new ChatDebugDTO(transcript);
    return dto;
  }


}
