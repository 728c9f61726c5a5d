/*
 * Checked exception that MarkdownConverter.convert throws when conversion fails, wrapping the
 * original cause.
 */
package com.valtevik.webhelp.feedback.events;

public class MarkdownConversionException extends Exception {

  public MarkdownConversionException(String message, Throwable cause) {
    super(message, cause);
  }

  public MarkdownConversionException(String message) {
    super(message);
  }

}
