package com.valtevik.webhelp.feedback.chatbot.spring.summary;

import com.valtevik.webhelp.feedback.chatbot.ChatCallback;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatSearchService;
import com.valtevik.webhelp.feedback.chatbot.spring.messages.InputUIMessageDTO;
import com.valtevik.webhelp.feedback.chatbot.withfunctions.FunctionCallingChat;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.theokanning.openai.completion.chat.ChatMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is like a runing instance for a summary of the search assistant
 * conversation. A user interacts with Search Assistant to refine their 
 * search queries or ask follow-up questions based on the generated summary.
 * The conversation is maintained in memory and saved to the database when the user
 * chooses to close the chat, allowing the assistant to continue the interaction
 */
public class SearchSummaryChat extends FunctionCallingChat {

  private static final Logger log = LoggerFactory.getLogger(SearchSummaryChat.class);


  /**
   * Creation time in milliseconds. removeExpiredChatbots drops chats whose value is more than a
   * day old.
   */
  private long createdAt;
  
  public static final int MAX_ITERATIONS = 3; 


  /**
   * The chat is built for one version id. MAX_ITERATIONS is handed to FunctionCallingChat
   * unchanged.
   */
  public SearchSummaryChat(Integer versionId,VersionService versionService, OpenAIConnectionDetailsService openAIClient, ChatSearchService searchService) {
    super(versionId,
        versionService,
        openAIClient, searchService, MAX_ITERATIONS);

    createdAt = System.currentTimeMillis();
  }

  /**
   * Reply to a search query.
   */
  public void replyToQuery(String query, ChatCallback callback) {
    log.info("Reply to the search query");
    InputUIMessageDTO inputMessage = new InputUIMessageDTO(query);
    respond(inputMessage, -1, callback);
  }

  /**
   * Returns the chat's own message list, not a copy. continueChat passes it straight to the
   * continued session.
   */
  List<ChatMessage> getMessages() {
    return chatMessages;
  }

  public long getCreatedAt() {
    return createdAt;
  }
}
