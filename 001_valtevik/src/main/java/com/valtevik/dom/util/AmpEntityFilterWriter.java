/*
 * Passes characters to the wrapped writer one at a time, collapsing each complete "&amp;" into a
 * single '&'. Each '&' is written at once; the characters after it are held in the buffer until
 * they finish the entity (then dropped) or diverge (then written).
 */
package com.valtevik.dom.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Filter writer that replaces the "&amp;amp;" entity with a plain '&amp;' character.
 */
public class AmpEntityFilterWriter extends FilterWriter {
  /**
   * Entity characters still expected: set to 5 on '&', so 5 - pendingMatch indexes the next
   * expected char; 0 means no match is pending.
   */
  private int pendingMatch;
  private static final char[] AMP_ENTITY = new char[] {'&', 'a', 'm', 'p', ';'};
  private StringBuilder buffer = new StringBuilder();

  public AmpEntityFilterWriter(Writer out) {
    super(out);
  }

  @Override
  public void write(int ch) throws IOException {
    if (ch == '&') {
      if (pendingMatch != 0) {
        out.write(buffer.toString().substring(1));
      }
      out.write(ch);
      pendingMatch = 5;
      buffer.setLength(0);
    }
    if (pendingMatch != 0) {
      buffer.append((char) ch);
      if (ch == AMP_ENTITY[5 - pendingMatch]) {
        pendingMatch--;
      } else {
        pendingMatch = 0;
        // For "&ax" the '&' already went out and the buffer holds "&ax", so substring(1) writes
        // "ax".
        out.write(buffer.toString().substring(1));
      }
    } else {
      out.write(ch);
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    for (int i = 0; i < len; i++) {
      write(cbuf[off + i]);
    }
  }

  @Override
  public void write(String str, int off, int len) throws IOException {
    write(str.toCharArray(), off, len);
  }

  @Override
  public void close() throws IOException {
    // A partial match at end of stream, such as "&am", is written out as "am".
    if (pendingMatch != 0) {
      pendingMatch = 0;
      out.write(buffer.toString().substring(1));
    }
    super.close();
  }
}
