package com.valtevik.webhelp.feedback.util;

import com.valtevik.webhelp.feedback.url.UrlValidator;

/**
 * Checks on text values.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * @param text A text.
   * @return <code>true</code> if the text is a URL, as UrlValidator checks it.
   */
  public static boolean isUrl(String text) {
    return UrlValidator.isValidUrl(text);
  }

  /**
   * @param text A text.
   * @return <code>true</code> if the text is <code>null</code> or has no characters.
   */
  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  /**
   * @param text A text.
   * @return <code>true</code> if the text is <code>null</code> or has only white space.
   */
  public static boolean isBlank(String text) {
    return text == null || text.isBlank();
  }
}
