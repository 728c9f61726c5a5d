package com.valtevik.webhelp.feedback.chatbot;

import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.KnowledgeBoard;
import com.theokanning.openai.completion.chat.ChatMessage;

import java.util.List;

/**
 * One conversation bound to a version; ChatbotService reuses a single instance per user and
 * version pair, so an implementation may see calls from more than one connection of the same user.
 */
public interface ChatSession {

  void setVersionId(Integer versionId);

  Integer getVersionId();

  KnowledgeBoard getFunctions();

  void setChatHistory(List<ChatMessage> messages);

  void setMessages(List<OutputUIMessageDTO> messages);

  void setBusy(String message, boolean busy);

  /**
   * Send the user message.
   * 
   * @param message      The message to send
   * @param topicId      The topic to which the message belongs.
   * @param chatCallback The callback to notify with the response.
   */
  void sendMessage(InputUIMessageDTO message, Integer topicId, ChatCallback chatCallback);

  void start();

  void addMessage(OutputUIMessageDTO apply);

  String getSessionId();

  String getTitle();

  List<OutputUIMessageDTO> getMessages();

  Integer getUserId();

  void close();

}
