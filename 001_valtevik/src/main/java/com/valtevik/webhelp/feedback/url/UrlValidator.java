/*
 * Reports whether a string parses as a java.net.URL.
 */
package com.valtevik.webhelp.feedback.url;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlValidator {

  public static boolean isValidUrl(String baseUrlStr) {
    boolean isValidUrl = true;
    try {
      // check for valid url
      new URL(baseUrlStr);
    } catch (MalformedURLException e) {
      // A malformed string or an unknown protocol yields false rather than an exception.
      isValidUrl = false;
    }
    return isValidUrl;
  }
}
