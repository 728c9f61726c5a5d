package com.valtevik.feedback.html;

import java.util.regex.Pattern;

import org.owasp.html.Handler;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.HtmlSanitizer;
import org.owasp.html.HtmlStreamEventReceiver;
import org.owasp.html.HtmlStreamRenderer;
import org.springframework.stereotype.Component;

/**
 * A service that cleans the received HTML and formats text from client.
 * 
 *
 */
@Component
public class HtmlSanitizingService {
  /**
   * Numbers pattern.
   */
  private static final String NUMBER_PATTERN = "\\d{1,3}";
  /**
   * Text pattern.
   */
  private static final String TEXT_PATTERN = "[^\"<>]*";
  /**
   * URL pattern.
   */
  private static final String URL_PATTERN = "((https?):\\/\\/)[-A-Za-z0-9+&@#\\/%?=~_|!:,.;\\(\\)*\\[\\]$]+";
  /**
   * HTML tags elements allowed in comments.
   */
  private static final String[] ALLOWED_ELEMENTS = {"p", "b", "div", "i", "u", "strike", 
      "sub", "sup", "font", "ol", "span", "li", "ul", "h1", "h2", "h3", "h4", "h5", "h6",
      "h7", "h8", "h9", "br", "blockquote", "hr", "img", "a", "pre", "code", "del", 
      "dd", "dl", "dt", "em", "kbd", "s", "strong"};


  /**
   * Sanitizes HTML and performs other switches based on rules.
   * 
   * @param html Original HTML
   * @return Cleaned HTML.
   */
  public String sanitize(String html) {
    StringBuilder out = new StringBuilder();
    // The policy writes its result into out; sanitize itself returns nothing.
    HtmlSanitizer.sanitize(html, createPolicy(out));
    return out.toString();
  }
  
  /**
   * @param out Output buffer.
   * @return The sanitization policy.
   */
  private HtmlSanitizer.Policy createPolicy(StringBuilder out) {
    // Handler.DO_NOTHING ignores renderer errors. The post-processor below rewrites this same
    // buffer, so both must receive the same out.
    HtmlStreamEventReceiver outputReceiver = HtmlStreamRenderer.create(out, Handler.DO_NOTHING);

    HtmlSanitizer.Policy policy = new HtmlPolicyBuilder()
        //allow common elements to be used
        .allowElements(ALLOWED_ELEMENTS)
        .allowUrlProtocols("https", "http")
        // Allow the anchor HTML element, and the "href" and "title" attributes
        // but only if they have valid values according to the applied regex filter
        .allowAttributes("href", "title").matching(
                (String elementName, String attributeName, String value) -> {
                  String outValue = null;
                  // Returning null drops the attribute. href must be a whole http or https URL.
                  // title may be empty but may not contain quotes or angle brackets.
                  if (("href".equals(attributeName) && matchesPattern(value, URL_PATTERN)) ||
                          ("title".equals(attributeName) && matchesPattern(value, TEXT_PATTERN))) {
                    outValue = value;
                  }
                  return outValue;
                })
        .onElements("a")
         // Allow the image HTML element, and the "src", "title", "width", "height" and
        // "alt" attributes but only if they have valid values according to the applied
        // regex filter
        .allowAttributes("src", "title", "width", "height", "alt")
        .matching(
                (String elementName, String attributeName, String value) -> {
                  String outValue = null;
                  // width and height accept one to three digits only, e.g. "640" but not "1000" or
                  // "50%".
                  if (("src".equals(attributeName) && matchesPattern(value, URL_PATTERN)) ||
                          ("title".equals(attributeName) && matchesPattern(value, TEXT_PATTERN)) ||
                          ("width".equals(attributeName) && matchesPattern(value, NUMBER_PATTERN)) ||
                          ("height".equals(attributeName) && matchesPattern(value, NUMBER_PATTERN)) ||
                          ("alt".equals(attributeName) && matchesPattern(value, TEXT_PATTERN))) {
                    outValue = value;
                  }
                  return outValue;
                })
            .onElements("img")
            /**
             * A post processor that formats quoted text by replacing '&gt;' with '>'. 
             * It also deletes '&amp;#43;' and give back '+' instead.
             */
            .withPostprocessor(next -> {
                // Wraps the renderer, so each text event is rendered first and then decoded in
                // place in out.
                return new BlockquoteDecodingReceiver(next, out);
            })
        .toFactory().apply(outputReceiver);
    
    return policy;
  }
  
  /**
   * Check if the given value is matched by the given pattern.
   * 
   * @param value An arbitrary String.
   * @param pattern A regex pattern.
   * @return <code>true</code> if the regex is matched by the value.
   */
  private boolean matchesPattern(String value, String pattern) {
    boolean result = false;
    // matches() requires the whole value to match, so a valid URL followed by other characters is
    // rejected.
    if (Pattern.compile(pattern).matcher(value).matches()) {
      result = true;
    }
    return result;
  }

}
