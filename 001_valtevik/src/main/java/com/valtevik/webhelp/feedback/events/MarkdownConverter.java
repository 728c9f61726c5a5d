package com.valtevik.webhelp.feedback.events;

import com.valtevik.feedback.html.HtmlSanitizingService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import jakarta.annotation.PostConstruct;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Markdown text to HTML converter service.
 */
@Component
public class MarkdownConverter {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(MarkdownConverter.class);

  /**
   * Path to the converter JavaScript source resource.
   */
  private static final String CONVERTER_SCRIPT_PATH = "/markdown-converter/Markdown.Converter.js";
  
  /**
   * Used to detect an opening <pre> tag.
   */
  private static final Pattern PRE_TAG_PATTERN = Pattern.compile("<pre>");

  /**
   * Converter instance.
   */
  private static Object converter;

  /**
   * The makeHtml function from the converter instance.
   */
  private static Function makeHtmlFunction;

  /**
   * HTML sanitizer applied to the converted output.
   */
  @Autowired
  private HtmlSanitizingService postProcessor;

  /**
   * Initializes the converter.
   */
  @PostConstruct
  private void init() {
    // Runs once per bean creation. Any failure aborts creation of this bean with a
    // BeanCreationException.
    loadConverter(CONVERTER_SCRIPT_PATH);
  }

  /**
   * Loads the converter source code from the specified path.
   *
   * @param converterJsPath The Markdown.Converter.js path on the classpath.
   */
  private void loadConverter(String converterJsPath) {
    // Rhino binds the context to the current thread. Every enter is paired with the exit in
    // finally.
    Context context = Context.enter();
    try {
      ScriptableObject scope = context.initStandardObjects();
      InputStream scriptStream = getClass().getResourceAsStream(converterJsPath);
      // A missing resource is also caught below, logged and wrapped again.
      if (scriptStream == null) {
        throw new BeanCreationException("Converter file not found at: " + converterJsPath);
      }
      try (InputStreamReader reader = new InputStreamReader(scriptStream, StandardCharsets.UTF_8)) {
        // Evaluating the script defines the Markdown object that the next statement relies on.
        context.evaluateReader(scope, reader, converterJsPath, 1, null);
      }

      // Create converter
      context.evaluateString(scope, "var converter = new Markdown.Converter();", "initConverter", 1, null);

      // Get converter instance
      converter = ScriptableObject.getProperty(scope, "converter");
      
      // Get make HTML function
      Object makeHtmlFunctionFromJs = ScriptableObject.getProperty((Scriptable) converter, "makeHtml");
      
      // Without this check, a missing makeHtml (null) would pass the cast and fail only on the
      // first conversion.
      if (!(makeHtmlFunctionFromJs instanceof Function)) {
        throw new BeanCreationException("Failed to initialize the markdown converter.");
      }
      // Kept in static fields, so all instances share the converter loaded last.
      makeHtmlFunction = (Function) makeHtmlFunctionFromJs;
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("Failed to initialize the markdown converter.", e);
      }
      // Every failure ends here, including the BeanCreationExceptions thrown above, which are
      // wrapped once more.
      throw new BeanCreationException(e.getMessage(), e);
    } finally {
      Context.exit();
    }
  }

  /**
   * Converts a markdown text to HTML.
   * @param markdown markdown text.
   * @return the converted HTML text.
   * @throws MarkdownConversionException failed to convert to HTML.
   */
  public String convert(String markdown) throws MarkdownConversionException {
    Context context = Context.enter();
    String convertedHTML = "";
    // makeHtml runs first. Then every exact "<pre>" gets a scrolling style; "<pre class=x>" is not
    // matched. Sanitizing comes last, so the sanitizer sees the final markup, including that
    // style.
    try {
      // The converter objects were created under the loading context; this fresh scope only serves
      // as the call's top-level scope.
      ScriptableObject scope = context.initStandardObjects();

      // Call makeHtml function on converter instance
      Object result;
      synchronized (MarkdownConverter.class) {
        result = makeHtmlFunction.call(context, scope, (Scriptable) converter, new Object[] { markdown });
      }
      convertedHTML = Context.toString(result);

      // Make <pre> blocks scroll horizontally and wrap words
      convertedHTML = PRE_TAG_PATTERN.matcher(convertedHTML).replaceAll("<pre style=\"overflow-x: auto; word-wrap: break-word;\">");

      // Sanitize HTML
      return postProcessor.sanitize(convertedHTML);
    } catch (Exception e) {
      if (logger.isErrorEnabled()) {
        logger.error("Failed to convert \"{}\" to HTML", markdown, e);
      }
      // Any failure, including one from the sanitizer, reaches the caller as a
      // MarkdownConversionException.
      throw new MarkdownConversionException(e.getMessage(), e);
    } finally {
      Context.exit();
    }
  }
}
