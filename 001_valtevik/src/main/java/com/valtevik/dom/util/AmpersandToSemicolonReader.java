package com.valtevik.dom.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Make the &amp; chars into ; chars. The replacement keeps the same length
 * of the read content.
 */
public class AmpersandToSemicolonReader extends FilterReader {

  /**
   * The ending char.
   */
  static final char SEMICOLON = ';';
  
  /**
   * Constructor.
   * 
   * @param in The Reader to filter.
   */
  public AmpersandToSemicolonReader(Reader in) {
    super(in);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read()
   */
  public final int read() throws IOException {
    int ret = super.read();
    if (ret == '&') {
      ret = SEMICOLON;
    }
    return ret;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read(char[], int, int)
   */
  public final int read(char cbuf[], int off, int len) throws IOException {
    // At end of stream read is -1, the loop runs zero times and -1 is returned.
    int read = super.read(cbuf, off, len);

    // Copy the ; In buffer. 
    for (int i = off; i < off + read; i++) {
      // One char for one char, so output offsets match input offsets.
      if (cbuf[i] == '&') {
        // We replace the buffered char
        cbuf[i] = SEMICOLON;
      }
    }

    return read;
  }

}
