package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.email.HtmlToText;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * E-mail template utilities.
 * 
 */
public final class TemplateUtils {
  /**
   * Max length of a line of text.
   */
  private static final int MAX_LINE_LENGTH = 80;
  
  /**
   * Subject template file suffix.
   */
  private static final String SUBJECT_TEMPLATE_SUFFIX = "-subject.template";
  
  /**
   * Text template file suffix.
   */
  private static final String PLAIN_TEXT_TEMPLATE_SUFFIX = "-plain-text.template";
  
  /**
   * HTML body template file suffix.
   */
  private static final String HTML_TEMPLATE_SUFFIX = "-html.template";

  /**
   * A regexp that matches multiple whitespaces.
   */
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

  /**
   * Constructor hidden for utility classes.
   */
  private TemplateUtils() {
  }
  
  /**
   * Extracts an acronym from a full username.
   * @param fullName User full name.
   * @return The acronym.
   */
  public static String initials(String fullName) {
    // Splits on single spaces and looks at no more than the first three parts. Empty parts from
    // repeated spaces are skipped. A first character that upper-cases to something outside A-Z or
    // 0-9 is dropped. Example: "ana  de 2x" gives "AD2", and "élan" gives "". A null name throws
    // NullPointerException.
    StringBuilder acronym = new StringBuilder();
    String[] names = fullName.split(" ");
    
    for (int i = 0; i < names.length; i++) {
      if (i < 3) {
        if (names[i].length() > 0) {
          char c = names[i].substring(0, 1).toUpperCase().charAt(0);
          if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            acronym.append(c);
          }
        }
      }
    }
    
    return acronym.toString();
  }
  
  /**
   * Format message to be inserted in a plain text message body.
   * 
   * @param message A message.
   * @return The formatted message.
   */
  public static String formatPlainMessage(String message) {
    return formatMessage(message, false);
  }

  /**
   * Format a message.
   * @param message A message.
   * @param isHtml Flag that guides the e-mail formatting.
   *  
   * @return A formatted message.
   */
  public static String formatMessage(String message, boolean isHtml) {
    // Any run of whitespace, line breaks included, becomes one space before wrapping, so the
    // message's own line breaks are not kept.
    String messageContent = wrapLines(HtmlToText.toPlainText(message), MAX_LINE_LENGTH);
    
    if (isHtml) {
      // Only the breaks inserted by wrapping get the "> " prefix; the first line has none.
      messageContent = StringUtils.replace(messageContent, "\n", "\n> ");
    }
    
    return messageContent;
  }
  
  /**
   * If the given URL is not absolute, the default URL is added as prefix. 
   * 
   * @param defaultUrl Default URL.
   * @param url Absolute or relative URL.
   * 
   * @return Absolute URL.
   */
  public static String resolveUrl(String defaultUrl, String url) {
    String absoluteUrl;
    try {
      // Used only as a format check. A string with no known protocol throws, so it is treated as
      // relative.
      new URL(url);
      absoluteUrl = url;
    } catch (MalformedURLException e) {
      // No separator is added: "base/" and "img/logo.png" give "base/img/logo.png", but "base"
      // gives "baseimg/logo.png".
      absoluteUrl = defaultUrl + url;
    }
    return absoluteUrl;
  }
  
  /**
   * @param event The event
   * 
   * @return The template file name for mail subject.
   */
  public static String subjectTemplateName(FeedbackEvent event) {
    // The event type value plus a fixed suffix, e.g. value "x" gives "x-subject.template". All
    // three template names share this prefix.
    return event.getType().getValue() + SUBJECT_TEMPLATE_SUFFIX;
  }
  
  /**
   * @param event The event
   * 
   * @return The template file name for the plain text mail body.
   */
  public static String plainTextTemplateName(FeedbackEvent event) {
    return event.getType().getValue() + PLAIN_TEXT_TEMPLATE_SUFFIX;
  }

  /**
   * @param event The event
   * 
   * @return The template file name for the html mail body.
   */
  public static String htmlTemplateName(FeedbackEvent event) {
    return event.getType().getValue() + HTML_TEMPLATE_SUFFIX;
  }

  
  /**
   * Line wrap text at whitespace.
   *
   * @param text Input text.
   * @param threshold The max length of the resulted line.
   * 
   * @return The wrapped text.
   */
  private static String wrapLines(String text, int threshold) {
    // Each word except the last keeps one trailing space. A word that would push the line past the
    // threshold starts a new line, and a word longer than the threshold stays whole. With
    // threshold 10, "aaaa bbbb cccc" gives "aaaa bbbb \ncccc". An over-long first word is preceded
    // by a newline, and leading whitespace becomes one leading space.
    int lastLineLength = 0;
    String[] words = WHITESPACE_PATTERN.split(text);
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      StringBuilder wordWhitespace = new StringBuilder(words[i]);

      // Leave out last whitespace.
      if (i != words.length - 1) {
        wordWhitespace.append(' ');
      }

      // Does the string exceed the threshold length?
      if (wordWhitespace.length() + lastLineLength > threshold) {
        result.append('\n').append(wordWhitespace);
        lastLineLength = wordWhitespace.length();
      } else {
        result.append(wordWhitespace);
        lastLineLength += wordWhitespace.length();
      }
    }
    return result.toString();
  }
}
