package com.valtevik.webhelp.feedback.mail.template;

import com.valtevik.webhelp.feedback.email.HtmlToText;
import com.valtevik.webhelp.feedback.events.Notification;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * Contains useful functions for the email templates.
 */
public final class EmailTemplates {
  /**
   * The line length limit for the plain text email.
   */
  private static final int MAX_LINE_LENGTH = 80;
  
  /**
   * The suffix used to identify the subject template name.
   */
  private static final String SUBJECT_TEMPLATE_SUFFIX = "-subject.template";
  
  /**
   * The suffix used to identify the plain text template name.
   */
  private static final String PLAIN_TEXT_TEMPLATE_SUFFIX = "-plain-text.template";
  
  /**
   * The suffix used to identify the HTML template name.
   */
  private static final String HTML_TEMPLATE_SUFFIX = "-html.template";
  
  /**
   * Constructor.
   */
  private EmailTemplates() {
    // Nothing
  }

  /**
   * A pattern used to split long lines.
   */
  private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

  /**
   * Extracts the initials of the provided name.
   *
   * @param name Name
   *
   * @return Initials
   */
  public static String getInitials(String name) {
    // At most the first three words count, and empty words from repeated spaces count towards the
    // three: "alpha  beta gamma" gives "AB".
    StringBuilder initials = new StringBuilder();

    String[] words = name.split(" ");
    for (int i = 0; i < words.length && i < 3; i++) {
      if (words[i].length() > 0) {
        // Uppercasing before the range check lets lowercase initials count; letters outside A-Z
        // are dropped.
        char letter = words[i].substring(0, 1).toUpperCase().charAt(0);

        // The letter could also be a digit.
        if (letter >= 'A' && letter <= 'Z' || letter >= '0' && letter <= '9') {
          initials.append(letter);
        }
      }
    }
    return initials.toString();
  }

  /**
   * Formats the plain-text unescaped input.
   *
   * @param input The HTML text that should be formatted.
   *
   * @return The resulted plain text.
   */
  public static String formatPlainText(String input) {
    return formatText(input, false);
  }

  /**
   * Formats the unescaped input text.
   * <p>
   * The text is converted to plain text and wrapped at 80 characters.
   *
   * @param input           The text that should be formatted.
   * @param isHtmlEncoded   <code>true</code> to prefix every wrapped line with a quote marker.
   * @return The formatted text.
   */
  public static String formatText(String input, boolean isHtmlEncoded) {
    // The input is turned into plain text first so that wrapping works on the text, not the
    // markup.
    String plainText = HtmlToText.toPlainText(input);

    // Try to fold input if it's too long.
    String result = wrapLines(plainText, MAX_LINE_LENGTH);

    // The marker is inserted after each line break only, so the first line gets no prefix.
    if (isHtmlEncoded) {
      result = StringUtils.replace(result, "\n", "\n> ");
    }
    return result;
  }

  /**
   * Resolves a url. If it's not valid it prepends the fallback url.
   *
   * @param fallbackUrl Fallback url.
   * @param url Url to resolve.
   *
   * @return The resolved url.
   */
  public static String resolveUrl(String fallbackUrl, String url) {
    String appLogoURL;
    try {
      // Parsed only to test its form; a relative value such as "/logo.png" has no protocol, fails,
      // and gets the fallback prepended.
      new URL(url);
      appLogoURL = url;
    } catch (MalformedURLException e) {
      appLogoURL = fallbackUrl + url;
    }
    return appLogoURL;
  }

  /**
   * Compute the subject template name.
   *
   * @param notification Notification.
   *
   * @return the name of the template/
   */
  public static String getSubjectTemplateName(Notification notification) {
    // A template prefix "x" yields "x-subject.template"; the other two names follow the same
    // pattern.
    return notification.getEventType().getTemplatePrefix() + EmailTemplates.SUBJECT_TEMPLATE_SUFFIX;
  }

  /**
   * Compute the plain text template name.
   *
   * @param notification Notification.
   *
   * @return the name of the template/
   */
  public static String getPlainTextTemplateName(Notification notification) {
    return notification.getEventType().getTemplatePrefix() + EmailTemplates.PLAIN_TEXT_TEMPLATE_SUFFIX;
  }

  /**
   * Compute the HTML template name.
   *
   * @param notification Notification.
   *
   * @return the name of the template/
   */
  public static String getHtmlTemplateName(Notification notification) {
    return notification.getEventType().getTemplatePrefix() + EmailTemplates.HTML_TEMPLATE_SUFFIX;
  }

  /**
   * Split long lines.
   *
   * @param text    The long line to split.
   * @param maxLength Length limit
   * @return the wrapped lines.
   */
  private static String wrapLines(String text, int maxLength) {
    int lineLength = 0;
    // Splitting on any run of whitespace turns existing line breaks and tabs into single spaces.
    String[] words = WHITESPACE_PATTERN.split(text);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < words.length; i++) {
      boolean lastWord = i == words.length - 1;

      StringBuilder wordBuilder = new StringBuilder(words[i]);

      if (!lastWord) {
        // The trailing space counts towards the line length: nine-character words plus a space
        // fill 80 after eight words, and the ninth starts a new line.
        wordBuilder.append(' ');
      }

      // A word longer than the limit is never split; it gets its own line and exceeds it, and if
      // it is the first word the output starts with a line break.
      if (wordBuilder.length() + lineLength > maxLength) {
        builder.append('\n').append(wordBuilder);
        // The new line starts with this word's length, its trailing space included.
        lineLength = wordBuilder.length();
      } else {
        builder.append(wordBuilder);
        lineLength += wordBuilder.length();
      }
    }

    return builder.toString();
  }
}
