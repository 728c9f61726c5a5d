package com.valtevik.dom.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import ro.sync.annotations.ModifiedFromTests;

/**
 * A Reader that escapes & chars with &amp; entity.
 * 
 */
public class AmpersandEscapingReader extends FilterReader {

  /**
   * The string that replaces & char.
   */
  private static final char[] AMP_ENTITY = new char[] {'&', 'a', 'm', 'p', ';'};

  /**
   * The end of string marker.
   */
  private static final int EOF_MARKER = -1;
  /**
   * Marks that the buffer we read is cut by an ampersand char.
   */
  private static final int AMP_BOUNDARY = -2;
  /**
   * The rolling index with which are read chars from the entity.
   */
  private int entityIndex = EOF_MARKER;
  /**
   * Used to read a single character.
   */
  private char[] singleCharBuffer = new char[1];
  /**
   * The buffered positions where are the ampersand chars.
   */
  private int ampPosition = EOF_MARKER;
  /**
   * The read buffer size.
   */
  @ModifiedFromTests
  final static Integer BUFFER_SIZE = 20 * 1024;
  /**
   * The read buffer.
   */
  private char[] buffer = new char[BUFFER_SIZE];
  /**
   * The position in the buffer.
   */
  private int bufferPos = 0;
  /**
   * The buffer limit.
   */
  private int bufferLimit = 0;

  /**
   * Constructor.
   * 
   * @param in The Reader to filter.
   */
  public AmpersandEscapingReader(Reader in) {
    super(in);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read()
   */
  public final int read() throws IOException {
    // Goes through the bulk read, so buffer and entity state stay consistent.
    if (read(singleCharBuffer, 0, 1) != EOF_MARKER) {
      return singleCharBuffer[0];
    }
    return EOF_MARKER;
  }

  /**
   * Read a buffer and fill the {@link #buffer}. 
   * 
   * @return the next char read or {@link #EOF_MARKER} if end of stream.
   * @throws IOException 
   */
  private final int fillBuffer() throws IOException {
    // Refill only once the buffer is drained. ampPosition records just the first '&' of the new
    // chunk, or -1 if there is none.
    if (bufferPos >= bufferLimit) {
      // At end of stream this is -1, so the scan loop and the copy below are both skipped and
      // EOF_MARKER is returned.
      bufferLimit = super.read(buffer, 0, buffer.length);
      // Mark the positions of & char
      ampPosition = EOF_MARKER;
      for (int i = 0; i < bufferLimit; i++) {
        if (buffer[i] == '&') {
          ampPosition = i;
          break;
        }
      }
      bufferPos = 0;
    }

    int c;
    if (bufferPos < bufferLimit) {
      c = buffer[bufferPos];
      bufferPos++;
    } else {
      c = EOF_MARKER;
    }

    return c;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#read(char[], int, int)
   */
  public final int read(char cbuf[], int off, int len) throws IOException {
    int availableBuffer = bufferLimit - bufferPos;
    // Fast path: copy raw chars while no '&' lies at or before bufferPos. An '&' at index 0 always
    // takes the slow path.
    if (availableBuffer > 0  && (ampPosition == -1 || ampPosition > bufferPos)) {
      // Call with a buffer, no entity read.
      if (len > availableBuffer) { 
        // We copy only the abailable 
        len = availableBuffer;
      }

      // Stop the copy just before the '&'. With bufferPos 0, '&' at 5 and len 100, only 5 chars
      // are copied. AMP_BOUNDARY then forces the slow path until the next refill.
      if (ampPosition > 0) {
        int untilAmpPos = ampPosition - bufferPos;
        if (len > untilAmpPos) {
          // Copy only until the first &
          len = untilAmpPos;
          ampPosition = AMP_BOUNDARY;
        }
      }

      // Copy from the buffer.
      System.arraycopy(buffer, bufferPos, cbuf, off, len);
      bufferPos += len;
    } else {
      // Escaping entity is needed, no buffer.
      int c = EOF_MARKER;
      int i;
      for (i = 0; i < len; i++) {
        // Outside an entity, take the next source char. An '&' is emitted as itself and starts the
        // "amp;" tail at index 1.
        if (entityIndex == EOF_MARKER) {
          c = fillBuffer();
          if (c == '&') {
            // Start reading the entity
            entityIndex = 1;
          }
        } else {
          // Read from entity
          c = AMP_ENTITY[entityIndex];
          entityIndex++;
          if (entityIndex == AMP_ENTITY.length) {
            entityIndex = EOF_MARKER;
          }
        }

        if (c == EOF_MARKER) {
          // No more input or buffer
          break;
        }
        cbuf[off + i] = (char)c;
      }

      // -1 only when nothing was produced; a partial read returns its count.
      if (i == 0 && c == EOF_MARKER) {
        return EOF_MARKER;
      }
      len = i;
    }
    return (len);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#skip(long)
   */
  public long skip(long n) throws IOException {
    // Skipping would need to count the inserted entity chars, which this class does not track.
    throw new UnsupportedOperationException("Skip not supported.");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#ready()
   */
  public boolean ready() throws IOException {
    return in.ready();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#reset()
   */
  public void reset() throws IOException {
    in.reset();
    entityIndex = EOF_MARKER;
    bufferPos = 0;
    bufferLimit = 0;
    ampPosition = EOF_MARKER;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Reader#close()
   */
  public void close() throws IOException {
    in.close();
  }

}
