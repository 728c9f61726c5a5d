/*
 * ANSI terminal escape sequences for text colours; printing RESET after coloured text restores the
 * default colour.
 */
package com.valtevik.webhelp.feedback.chatbot.b;

public interface AnsiColors {
  String RESET = "\033[0m";
  String BLACK = "\033[30m";
  String RED = "\033[31m";
  String GREEN = "\033[32m";
  String YELLOW = "\033[33m";
  String BLUE = "\033[34m";
  String MAGENTA = "\033[35m";
  String CYAN = "\033[36m";
  String WHITE = "\033[37m";
}
