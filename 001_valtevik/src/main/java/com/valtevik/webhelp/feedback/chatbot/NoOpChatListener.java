/*
 * Implements every ChatListener callback with an empty body, so it can be handed to code that
 * requires a listener when the events should simply be dropped. It keeps no state, and any
 * argument, null included, is ignored.
 */
package com.valtevik.webhelp.feedback.chatbot;

public class NoOpChatListener implements ChatListener {
  
  @Override
  public void onStart(String conversationId) {   
  }
  
  @Override
  public void onFinish(String conversationId) {   
  }
  
  @Override
  public void onChunk(String chunk, boolean isFirstMessage, String conversationId) {
  }
  
  @Override
  public void onError(String conversationId) {
  }
  
  @Override
  public void onReference(String chunk, String conversationId) {   
  }
  
  @Override
  public void onWarning(String chunk) {   
  }
  
  @Override
  public void onInfo(String chunk) {  
  }
  
  @Override
  public void onDebug(String chunk) {  
  }
  
  @Override
  public void onProgress(long progress) {
  }

  @Override
  public void onSource(String sourceName, boolean hit, String icon, String sourceUrl) {
  }

}
