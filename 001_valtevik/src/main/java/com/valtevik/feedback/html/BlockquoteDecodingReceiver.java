package com.valtevik.feedback.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.owasp.html.HtmlStreamEventReceiver;
import org.owasp.html.HtmlStreamEventReceiverWrapper;

/**
 * This class extends {@link HtmlStreamEventReceiverWrapper} to implement the {@link #text(String) text} method
 * to format quoted text.
 * <p>
 * It formats quoted text by replacing '&gt;' with '>'. It also deletes '&amp;#43;' and give back '+' instead.
 * <p>
 * Forwards events to the delegate event receivers.
 *
 */
class BlockquoteDecodingReceiver extends HtmlStreamEventReceiverWrapper {

  /**
   * A reference to an output buffer.
   */
  private StringBuilder outputBuffer;
  
  /**
   * The pattern used to detect when text is enclosed within a quotation block ('>')
   */
  private static final String BLOCKQUOTE_PATTERN = "(^[ \\t]*&gt;[ \\t]?.+(\\n)*(.+\\n)*\\n*)+";

  /**
   * Snapshot of the output buffer (used to locate the newly written text).
   */
  private StringBuilder snapshot;

  /**
   * Constructor.
   * 
   * @param receiver A delegate.
   * @param output The output buffer.
   */
  public BlockquoteDecodingReceiver(HtmlStreamEventReceiver receiver, StringBuilder output) {
    super(receiver);
    this.outputBuffer = output;
    this.snapshot = new StringBuilder();
  }

  /**
   * Called when textual content is found.
   * 
   * @param text The text.
   */
  @Override
  public void text(String text) {
    // The buffer length before delegating marks where the renderer's output for this text starts.
    // For example, with "<p>" (3 chars) already written, everything from index 3 on is new.
    snapshotOutput();
    super.text(text);

    // Only the newly written slice is post-processed; earlier output is never rewritten.
    String s = outputBuffer.substring(snapshot.length());
    String textPostProcessed = postProcess(s);
    int from = snapshot.length();
    int to = from + s.length();
    outputBuffer.replace(from, to, textPostProcessed);
  }

  /**
   * Snapshot the current output.
   */
  private void snapshotOutput() {
    snapshot.setLength(0);
    snapshot.append(outputBuffer.toString());
  }

  /**
   * Format the text by replacing '&gt;' with '>'.
   * 
   * @param text The text.
   * @return The formatted text.
   */
  private String postProcess(String text) {
    String formatted = decodeQuotedBlocks(text);
    // Runs after quote decoding and over the whole slice, not only quoted blocks.
    return formatted.replaceAll("&#43;", "+");
  }

  /**
   * Format the text if contains quoted blocks to this form: '>'.
   * 
   * @param text The text.
   * @return The formatted text.
   */
  private String decodeQuotedBlocks(String text) {
    int lastMatchEnd = 0;
    StringBuilder resultText = new StringBuilder(); 
    // MULTILINE lets ^ match at each line start. A block begins at a line whose first non-blank
    // characters are "&gt;" plus at least one more character. It then takes in the following
    // non-empty lines, so every "&gt;" inside them is decoded: "&gt; a &gt; b" becomes "> a > b".
    // By contrast, "x &gt; y" stays as is.
    Pattern blockquotePattern = Pattern.compile(BLOCKQUOTE_PATTERN, Pattern.MULTILINE);
    Matcher m = blockquotePattern.matcher(text);
    while (m.find()) {
      int matchStart = m.start();
      resultText.append(text.substring(lastMatchEnd, matchStart));
      lastMatchEnd = m.end();
      String quotedBlock = text.substring(matchStart, lastMatchEnd);
      resultText.append(quotedBlock.replaceAll("&gt;", ">"));
    }
    resultText.append(text.substring(lastMatchEnd));

    return resultText.toString();
  }
}
