package com.valtevik.webhelp.feedback.chatbot.withfunctions.functions;

import com.theokanning.openai.completion.chat.ChatFunction;
import com.theokanning.openai.service.FunctionExecutor;

import java.util.List;

/**
 * An object providing user functions to be called by the OpenAI chat
 * completion with functions mechanism.
 */
public interface FunctionProvider {
  /**
   * Get the functions that can be called by OpenAI.
   * 
   * @return the functions.
   */
  List<ChatFunction> getFunctions();

  /**
   * Get the executor that runs the OpenAI functions.
   * 
   * @return the executor.
   */
  FunctionExecutor getExecutor();
}
