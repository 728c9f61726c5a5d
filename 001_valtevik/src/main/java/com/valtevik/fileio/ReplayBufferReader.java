package com.valtevik.fileio;

import java.io.IOException;
import java.io.Reader;

/**
 * Buffers the source reader characters while up to the {@link #stopBuffering()}
 * call. Then, it allows replaying all the contents of the buffer.
 */
public class ReplayBufferReader extends Reader {

  /**
   * The read stream.
   */
  private Reader source = null;
  /**
   * Character buffer.
   */
  private StringBuffer buffer = null;
  
  /**
   * This defaults to false, so close leaves the source open unless it is set.
   */
  private boolean closeSource = false;

  /**
   * <code>true</code> to buffer characters read from source.
   */
  private boolean buffering = true;

  /**
   * The position in the internal buffer from which the replay continues,
   * until we return to the original stream and we continue reading from that.
   */
  int replayPosition = 0;

  /**
   * Constructs a new reader, from the given source, that prepares for read-replay.
   * 
   * @param source Source to read from.
   * @param blockSize The initial capacity of the buffer.
   */
  public ReplayBufferReader(Reader source, int blockSize) {
    this.buffer = new StringBuffer(blockSize);
    this.source = source;
  }

  /**
   * <code>true</code> to also close the source reader when closing this.
   * 
   * @param closeSource <code>true</code> to also close the source reader 
   * when closing this.
   */
  public void setCloseSource(boolean closeSource) {
    this.closeSource = closeSource;
  }

  /**
   * @see java.io.Reader#close()
   */
  public void close() throws IOException {
    if (closeSource) {
      source.close();
    }
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  public int read(char[] cbuf, int off, int len) throws IOException {
    // Only this read is overridden; Reader routes read() and read(char[]) through it, so every
    // read is buffered or replayed.
    if (buffering) {
      // We are reading chars and also storing them
      int read = source.read(cbuf, off, len);
      if (read > 0) {
        // The buffer keeps everything read until stopBuffering, with no cap.
        buffer.append(cbuf, off, read);
      }
      return read;
    }
    
    // After stopBuffering, buffered characters come first, then the source resumes where buffering
    // ended. A call never mixes both: with 10 buffered, replay at 8 and len 5, it returns 2.
    if (replayPosition < buffer.length()) {
      // There is still buffered data
      int end = replayPosition + len;
      if (end > buffer.length()) {
        end = buffer.length();
      }

      buffer.getChars(replayPosition, end, cbuf, off);

      int read = end - replayPosition;
      replayPosition = end;

      return read;
    }

    return source.read(cbuf, off, len);
  }

  /**
   * Stops reading from the source to buffer.
   */
  public void stopBuffering() {
    if (!buffering) {
      // Buffering can be stopped only once; a second call throws.
      throw new IllegalStateException("Buffering was already stopped!");
    }
    buffering = false;
  }

}
