package com.valtevik.fileio;

import java.io.IOException;
import java.io.Reader;

/**
 * Implementation of Reader that reads from a StringBuilder buffer. 
 */
public class StringBuilderReader extends Reader {

  // The stream buffer 
  private StringBuilder buffer;

  // Length of the buffer 
  private int length;
  
  // Current position in the buffer 
  private int position = 0;

  // the position used to mark current stream position 
  private int markedPosition = 0;
  
  /**
   * Creates a new reader that reads from the specified buffer.
   *
   * @param buffer The source buffer
   */
  public StringBuilderReader(StringBuilder buffer) {
    this.buffer = buffer;
    // The length is fixed here, so characters appended to the builder later are never read.
    length = buffer.length();
  }

  /**
   * @see java.io.Reader#read()
   */
  public int read() throws IOException {
    if (position >= length)
      return -1;
    return buffer.charAt(position++);
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  public int read(char[] buffer, int offset, int len) throws IOException {
    // The (offset + len) < 0 test catches int overflow of the sum.
    if ((offset < 0) || (offset > buffer.length) || (len < 0) ||
        ((offset + len) > buffer.length) || ((offset + len) < 0)) {
        throw new IndexOutOfBoundsException();
    } else if (len == 0) {
        return 0;
    }
    if (position >= length) {
        return -1;
    }
    int requiredLength = Math.min(length - position, len);
    this.buffer.getChars(position, position + requiredLength, buffer, offset);
    position += requiredLength;
    return requiredLength;
  }

  /**
   * @see java.io.Reader#skip(long)
   */
  public long skip(long offset) throws IOException {
    if (position >= length) {
      return 0;
    }
    // Position is clamped to 0..length, so a negative offset moves back at most to the start. At
    // the end of input nothing moves, not even backwards.
    long n = Math.min(length - position, offset);
    n = Math.max(-position, n);
    position += n;
    return n;
  }

  /**
   * @see java.io.Reader#ready()
   */
  public boolean ready() throws IOException {
    return true;
  }

  /**
   * @see java.io.Reader#markSupported()
   */
  public boolean markSupported() {
    return true;
  }

  /**
   * @see java.io.Reader#mark(int)
   */
  public void mark(int readAheadLimit) throws IOException {
    if (readAheadLimit < 0){
      throw new IllegalArgumentException("Read-ahead limit < 0");
    }
    // readAheadLimit is only validated, so reset can go back any distance. Without a mark, reset
    // returns to 0.
    markedPosition = position;
  }
  
  /**
   * @see java.io.Reader#reset()
   */
  public void reset() throws IOException {
    position = markedPosition;
  }
  
  /**
   * @see java.io.Reader#close()
   */
  public void close() {
    // After close, reads still return -1 at the end but otherwise throw NullPointerException.
    buffer = null;
  }
}
