/*
 * Constants holding ANSI escape sequences that switch terminal text to one of eight foreground
 * colours, plus RESET to restore default attributes; printing RESET after coloured text keeps
 * later output uncoloured.
 */
package com.valtevik.webhelp.feedback.chatbot.console;

public interface AnsiColors {
  public final static String RESET   = "\u001B[0m";
  public final static String BLACK   = "\u001B[30m";
  public final static String RED     = "\u001B[31m";
  public final static String GREEN   = "\u001B[32m";
  public final static String YELLOW  = "\u001B[33m";
  public final static String BLUE    = "\u001B[34m";
  public final static String MAGENTA = "\u001B[35m";
  public final static String CYAN    = "\u001B[36m";
  public final static String WHITE   = "\u001B[37m";
}
