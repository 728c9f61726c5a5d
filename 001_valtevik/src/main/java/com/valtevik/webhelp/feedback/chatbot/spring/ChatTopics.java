package com.valtevik.webhelp.feedback.chatbot.spring;

public class ChatTopics {

  /**
   * @param conversationId The conversation id.
   * @return Destination named after that particularly conversation.
   */
  public static String topicDestination(String conversationId) {
    // For example, id "abc" gives "/topic/chat/abc". It must stay under the "/topic" prefix that
    // WebSocketConfig enables on the broker.
    return "/topic/chat/" + conversationId;
  }

}
