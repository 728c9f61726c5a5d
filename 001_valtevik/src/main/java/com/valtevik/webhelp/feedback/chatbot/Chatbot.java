package com.valtevik.webhelp.feedback.chatbot;

import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.OutputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.KnowledgeBoard;
import com.theokanning.openai.completion.chat.ChatMessage;

import java.util.List;

/**
 * One assistant conversation bound to a version. It keeps the messages sent to the model apart
 * from the messages shown in the UI.
 */
public interface Chatbot {

  /**
   *Returns the version Id.
   * 
   * @return the version Id.
   */
  public Integer getVersionId();

  /**
   * Returns the conversation Id.
   * 
   * @return the conversation Id.
   */
  public String getConversationId();

  /**
   * Clears all the messages and starts a brand new conversation.
   */
  void clearMessages();

  /**
   * Processes a chatbot message.
   * 
   * @param chatMessage       A chat message to process. It must not be
   *                          <code>null</code>. The message it itself can be
   *                          <code>null</code>.
   * @param sessionId         The session id.
   *
   */
  void sendMessage(InputUIMessageDTO chatMessage, Integer sessionId, ChatListener listener);

  /**
   * If the chatbot is in the middle of processing something, this should tell it
   * to stop (cancel the processing).
   */
  void stop();

  /**
   * Gets the conversation transcript.
   * 
   * @return the conversation transcript.
   */
  String getTranscript();

  /**
   * Gets messages shown in UI.
   * 
   * @return Messages shown in UI.
   */
  List<OutputUIMessageDTO> getOutputMessages();

  /**
   * Adds a message to the list of messages displayed in the user interface.
   * 
   * @param outputUIMessage The message to add.
   */
  public void addOutputMessage(OutputUIMessageDTO outputUIMessage);

  /**
   * Marks the message as valid or invalid.
   * 
   * @param messageId Id of the message to mark as valid or invalid.
   * @param valid     <code>true</code> to mark as valid, <code>false</code> to
   *                  mark as invalid
   */
  void setMessageValid(String messageId, boolean valid);

  /**
   * The id of the assistant thread this conversation is saved in.
   */
  Integer getThreadId();

  /**
   * @return The knowledge board.
   */
  public KnowledgeBoard getKnowledgeBoard();

  /**
   * Add a list of messages
   * 
   * @param chatMessages The list of messages to add.
   */
  public void addMessages(List<ChatMessage> chatMessages);

  /**
   * Sets the list of chat messages.
   * 
   * @param outputMessages The list of chat messages to set.
   */
  void setOutputMessages(List<OutputUIMessageDTO> outputMessages);

  /**
   * Changes the version associated to this chatbot.
   * 
   * @param newVersionId The new version id.
   */
  void setVersionId(Integer newVersionId);
}
