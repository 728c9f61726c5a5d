package com.valtevik.webhelp.feedback.chatbot.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the chatbot prompts that ship with the program (class path resources under /prompts).
 */
public final class PromptResources {

  private PromptResources() {
  }

  /**
   * @param path The absolute class path of the prompt, for example /prompts/chatbot_main_system.txt.
   * 
   * @return The prompt text, read as UTF-8.
   * 
   * @throws IOException If the prompt does not exist or cannot be read.
   */
  public static String read(String path) throws IOException {
    try (InputStream in = PromptResources.class.getResourceAsStream(path)) {
      if (in == null) {
        throw new FileNotFoundException("Prompt not found: " + path);
      }
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
