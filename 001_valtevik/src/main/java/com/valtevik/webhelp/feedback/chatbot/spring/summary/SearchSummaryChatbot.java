/*
 * Specializes FunctionChatSession for search summaries: it passes a fixed small limit to its
 * parent, records when it was built, and submits a search query as a single user message.
 */
package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.webhelp.feedback.chatbot.ChatListener;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.FunctionChatSession;
import com.valtevik.webhelp.feedback.openai.OpenAiClient;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchSummaryChatbot extends FunctionChatSession {

  private static final Logger logger = LoggerFactory.getLogger(SearchSummaryChatbot.class);

  private long creationTime;

  /**
   * Handed to the FunctionChatSession constructor as its last argument.
   */
  public static final int MAX_HISTORY_ITEMS = 3;


  /**
   * Construct the chatbot
   * 
   * @param versionService The versions sevice to use.
   */
  public SearchSummaryChatbot(Integer versionId, VersionService versionService,
  OpenAiClient openAiClient, ChatSearchService chatbotFactory) {
    super(versionId, versionService, openAiClient, chatbotFactory, MAX_HISTORY_ITEMS);
    // Wall-clock milliseconds at construction, exposed through getCreationTime.
    creationTime = System.currentTimeMillis();
  }


  /**
   * Asks the search query to the model.
   * 
   * @param searchQuery The search query.
   */
  public void askSearchQuery(String searchQuery, ChatListener chatListener) {
    logger.info("Reply to the search query");

    InputUIMessageDTO message = new InputUIMessageDTO(searchQuery);
    sendMessage(message, -1, chatListener);
  }
  
  /**
   * Package-private; it returns the inherited messages list itself, so any change a caller makes
   * affects the session.
   */
  List<ChatMessage> getChatMessages() {
    return messages;
  }

  public long getCreationTime() {
    return creationTime;
  }
}
