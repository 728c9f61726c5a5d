/*
 * Turns each chat event into an OutputUIMessageDTO with a type tag and pushes it to one STOMP
 * destination through SimpMessagingTemplate. Most events are also appended to the chat session's
 * output history before sending, but error, warning and source events are only sent. onProgress
 * forwards token counts to the thread and search summary services, each only when its setter was
 * called after construction.
 */
package com.valtevik.webhelp.feedback.chatbot.spring;

import com.valtevik.webhelp.feedback.assistant.AssistantSearchSummaryService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.ChatListener;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * A chatbot listener which sends the messages to a STOMP endpoint and records them in the chat session.
 * 
 */
public class StompChatbotListener implements ChatListener {
  private static final Logger logger = LoggerFactory.getLogger(StompChatbotListener.class);
  private Chatbot chatSession;
  private SimpMessagingTemplate messagingTemplate;
  /**
   * Topic that every message of this listener is sent to, fixed at construction.
   */
  private String destination;
  
  private AssistantThreadService assistantSettings;
  private AssistantSearchSummaryService assistantListener;
  
  public StompChatbotListener(Chatbot chatSession, SimpMessagingTemplate messagingTemplate,
      String destination) {
    this.chatSession = chatSession;
    this.messagingTemplate = messagingTemplate;
    this.destination = destination;
  }

  @Override
  public void onFinish(String msg) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(msg);
    chatOutputMsg.setType("user");
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onStart(String msg) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(msg);
    chatOutputMsg.setType("status");
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onChunk(String id, boolean collapsed, String collapsedMessage) {
    // The single-argument constructor stores its value as content, so the chunk id travels in
    // content while the id field stays null.
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(id);
    chatOutputMsg.setType("related-links");
    chatOutputMsg.setCollapsed(collapsed);
    chatOutputMsg.setCollapsedMessage(collapsedMessage);
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
    
  }

  @Override
  public void onDebug(String msg) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(msg);
    chatOutputMsg.setType("scratch-board");
    // Debug output is sent collapsed behind a fixed label.
    chatOutputMsg.setCollapsed(true);
    chatOutputMsg.setCollapsedMessage("Expand board..");
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
    
  }

  @Override
  public void onError(String errorMessage) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(errorMessage, null);
    chatOutputMsg.setType("assistant-start");
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onReference(String id, String content) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(id, content);
    chatOutputMsg.setType("assistant");
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onWarning(String warningMessage) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(warningMessage, null);
    chatOutputMsg.setType("assistant-end");
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onSource(String id, boolean pass, String source, String analyzedMessageId) {
    // The pass verdict is stored on the analyzed message in the session, while the sent
    // introspection message carries the source as content, the analyzed message id, and valid set
    // to false.
    chatSession.setMessageValid(analyzedMessageId, pass);
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(id, source, analyzedMessageId);    
    chatOutputMsg.setValid(false);
    chatOutputMsg.setType("introspection");
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }

  @Override
  public void onInfo(String infoMessage) {
    OutputUIMessageDTO chatOutputMsg = new OutputUIMessageDTO(infoMessage);
    chatOutputMsg.setType("error");
    chatSession.addOutputMessage(chatOutputMsg);
    messagingTemplate.convertAndSend(destination, chatOutputMsg);
  }
  
  @Override
  public void onProgress(long tokensUsage) {
    // Count tokens
    if (assistantSettings != null) {
      // Thread-level usage is charged to the session's thread id.
      assistantSettings.addTokens(chatSession.getThreadId(), tokensUsage);
    }
    
    // Count tokens for search Summary
    if (assistantListener != null) {
      // Search summary usage is charged per version and conversation id, the same conversation id
      // the controller puts in the topic path.
      assistantListener.addTokens(chatSession.getVersionId(), chatSession.getConversationId(), tokensUsage);
    }
  }
  
  /**
   * Setters are separate from the constructor, so a caller can turn on each kind of token counting
   * on its own; the search summary path turns on only the summary one.
   */
  public void setAssistantSettings(AssistantThreadService assistantSettings) {
    this.assistantSettings = assistantSettings;
  }
  
  public void setAssistantListener(AssistantSearchSummaryService assistantListener) {
    this.assistantListener = assistantListener;
  }
}
