/*
 * Converts Markdown to sanitized HTML by running a JavaScript Markdown converter in the Rhino
 * engine. After construction, initConverter loads the script from the classpath and keeps one
 * converter object and its makeHtml function in static fields. convert calls that function, styles
 * plain pre tags and passes the result through HtmlSanitizer, so it needs that setup to have
 * succeeded.
 */
package com.valtevik.webhelp.feedback.events;

import com.valtevik.feedback.utils.html.HtmlSanitizer;

import jakarta.annotation.PostConstruct;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MarkdownConverter {

  private static final Logger logger = LoggerFactory.getLogger(MarkdownConverter.class);

  private static final String converterScriptPath = "/markdown-converter/Markdown.Converter.js";
  private static final Pattern preTagPattern = Pattern.compile("<pre>");
  /**
   * Static, so shared by every instance and thread; convert locks on the class while using it.
   */
  private static Object converterObject;
  private static Function makeHtmlFunction;

  @Autowired
  private HtmlSanitizer htmlSanitizer;

  @PostConstruct
  private void initConverter() {
    loadConverter(converterScriptPath);
  }

  /**
   * Context.exit in finally pairs with Context.enter, releasing the thread's context even on
   * failure. Every error, including the two explicit checks, is logged and rethrown as
   * BeanCreationException, which stops the bean from being created.
   */
  private void loadConverter(String converterScriptPath) {
    Context context = Context.enter();
    try {
      ScriptableObject scope = context.initStandardObjects();
      InputStream converterScriptInputStream = this.getClass().getResourceAsStream(converterScriptPath);

      if (converterScriptInputStream == null) {
        throw new BeanCreationException("Converter file not found at: " + converterScriptPath);
      }

      try (InputStreamReader reader = new InputStreamReader(converterScriptInputStream, StandardCharsets.UTF_8)) {
        context.evaluateReader(scope, reader, converterScriptPath, 1, null);
      }

      context.evaluateString(scope, "var converter = new Markdown.Converter();", "initConverter", 1, null);
      converterObject = ScriptableObject.getProperty(scope, "converter");

      Object makeHtml = ScriptableObject.getProperty((Scriptable) converterObject, "makeHtml");
      if (!(makeHtml instanceof Function)) {
        throw new BeanCreationException("Failed to initialize the markdown converter.");
      }
      makeHtmlFunction = (Function) makeHtml;
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("Failed to initialize the markdown converter.", e);
      }
      throw new BeanCreationException(e.getMessage(), e);
    } finally {
      Context.exit();
    }
  }

  public String convert(String text) throws MarkdownConversionException {
    Context context = Context.enter();
    String result = "";
    try {
      Scriptable scope = context.initStandardObjects();

      String htmlResult;
      // makeHtml runs on the one shared converter object, so calls are serialized across threads.
      synchronized (MarkdownConverter.class) {
        htmlResult = Context.toString(makeHtmlFunction.call(context, scope,
            (Scriptable) converterObject, new Object[] { text }));
      }

      // Only the exact tag <pre> matches: "<pre><code>a</code></pre>" gets the overflow style,
      // while "<pre class=x>" is left unchanged.
      String htmlRepairs = preTagPattern.matcher(htmlResult)
          .replaceAll("<pre style=\"overflow-x: auto; word-wrap: break-word;\">");
      // The style is added before sanitizing, so the sanitizer decides whether it is kept.
      result = htmlSanitizer.sanitize(htmlRepairs);
      
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("Failed to convert \"{}\" to HTML", text, e);
      }
      throw new MarkdownConversionException(e.getMessage(), e);
    } finally {
      Context.exit();
    }
    return result;
  }
}
