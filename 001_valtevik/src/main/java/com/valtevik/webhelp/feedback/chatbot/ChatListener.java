/*
 * Callback contract through which a chat run reports its lifecycle, streamed answer chunks,
 * references, consulted sources, warning, info and debug text, and numeric progress; most
 * callbacks carry the conversation id.
 */
package com.valtevik.webhelp.feedback.chatbot;

public interface ChatListener {
  public void onStart(String conversationId);
  public void onFinish(String conversationId);
  public void onChunk(String chunk, boolean isFirstMessage, String conversationId);
  public void onError(String conversationId);
  public void onReference(String chunk, String conversationId);
  public void onWarning(String chunk);
  public void onInfo(String chunk);
  public void onDebug(String chunk);
  public void onProgress(long progress);
  void onSource(String sourceName, boolean hit, String icon, String conversationId);
}
