package com.valtevik.fileio;

import java.io.IOException;
import java.io.InputStream;

/**
 * A rewindable input stream.
 * <p>
 * It allows the caller to rewind the stream back to the beginning after any
 * number of reads. This may be useful, for example, for a caller to reference
 * some (finite) header of the underlying data stream without permanently
 * consuming it.
 * <p>
 * For this reason, the InputStream can only be rewound, if this is allowed by
 * the caller. If it is not allowed the resources of this stream will be
 * discarded as soon as possible, and rewind() will not be possible.
 * <p>
 * The caller should call willNotRewind() as soon as it is certain that rewind()
 * will not be necessary, in order to release resources as soon as possible.
 * <em>This calls for extra care: ensure that this method is always called when possible.</em>
 */
public class RewindableInputStream extends InputStream {

  /** Stores all data that has been read from the underlying data stream */
  private static class Chunk {
    private Chunk next;
    private final byte data[];

    /** size of used space in data */
    private int size = 0;

    private Chunk(int size) {
      // Every chunk holds at least minChunkSize bytes, and more when one bulk read is larger, so a
      // single source read always fits in one new chunk.
      data = new byte[Math.max(minChunkSize, size)];
    }

    private Chunk() {
      this(0);
    }

    /** Add a byte, assuming size< data.length */
    private void write(byte b) {
      data[size++] = b;
    }

    /** Add the bytes assuming data.length>=size+len */
    private void writeBytes(byte[] b, int offset, int len) {
      System.arraycopy(b, offset, data, size, len);
      size += len;
    }
  }

  /**
   * Mutable and shared by all instances; a change only affects chunks allocated afterwards.
   */
  static int minChunkSize = 1024;
  /**
   * Are we still storing? That means that rewind() can still be called. if
   * false, head and tail will be null.
   */
  private boolean recording = true;
  /**
   * head to tail is everything recorded from the source; current is the chunk being replayed and
   * can outlive head and tail after willNotRewind().
   */
  private Chunk head, tail, current;
  private int position;

  /**
   * Practically a mark in the read buffer: how many bytes are still available
   * from the current position.
   */
  private int remaining;
  private final InputStream source;
  private boolean closeSourceLater = false;

  /**
   * Have we reached the end of the source? Then we don't attempt to read from
   * source again.
   */
  private boolean endOfSource;

  public RewindableInputStream(InputStream source) {
    if (source == null) {
      throw new NullPointerException();
    }
    this.source = source;
  }

  /* @see java.io.InputStream#close() */
  @Override
  public void close() throws IOException {
    // While recording, close() only stops replay and defers closing the source. A later rewind()
    // cancels the close, and willNotRewind() performs it.
    if (recording) {
      // close the source later, if/when the stream switches to willNotRewind
      // mode
      remaining = 0;
      current = null;
      closeSourceLater = true;
    } else {
      head = null;
      current = null;
      tail = null;
      recording = false;
      remaining = 0;
      source.close();
    }
  }

  /**
   * Causes all future reads to return data starting from the beginning of the
   * stream.
   * 
   * @throws IllegalStateException
   *           if willNotRewind() has been called
   */
  public void rewind() {
    if (!recording) {
      throw new IllegalStateException("rewind() after willNotRewind()");
    }
    // cancel source close previously requested
    closeSourceLater = false;
    // With nothing recorded there is nothing to replay, so the stream state is left unchanged.
    if (head == null) {
      return;// nothing read yet, no data in the buffer
    }
    current = head;
    position = 0;
    remaining = current.size;
  }

  /**
   * Check if rewind would succeed.
   * 
   * @return true if willNotRewind() has not been called.
   */
  public boolean canRewind() {
    return recording;
  }

  /**
   * Call this method when there is no further need to rewind the stream,
   * allowing this stream to release all resources it holds and close the
   * underlying stream if close() was already requested.
   */
  public void willNotRewind() {
    // current is kept, so bytes already rewound to are still replayed before reading resumes from
    // the source.
    recording = false;
    head = tail = null;
    if (closeSourceLater) {
      closeSourceLater = false;
      try {
        source.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  /* @see java.io.InputStream#read() */
  @Override
  public int read() throws IOException {
    if (remaining > 0) {
      // The mask maps bytes -128..-1 to 128..255, so -1 can only mean end of stream. For example,
      // (byte)0xFF becomes 255.
      int b = ((int) current.data[position++]) & 0xff;// make it unsigned
      remaining--;

      // When the last chunk is used up, current becomes null and remaining stays 0, so the next
      // read goes to the source.
      if (remaining == 0) {
        current = current.next;
        if (current != null) {
          position = 0;
          remaining = current.size;
        }
      }
      return b;
    }
    int b = source.read();
    if (recording && b != -1) {
      if (tail == null) {
        tail = head = new Chunk();
      } else if (tail.size == tail.data.length) {
        // The tail is full, so a new chunk is appended and linked.
        tail = tail.next = new Chunk();
      }
      tail.write((byte) b);
    }
    return b;
  }

  /* @see java.io.InputStream#read(byte[], int, int) */
  @Override
  public int read(byte b[], int off, int len) throws IOException {
    // With nothing to replay and nothing to record, the call goes straight to the source, which
    // also does the argument checks.
    if (remaining == 0 && !recording) {
      return source.read(b, off, len);
    }

    if (b == null) {
      throw new NullPointerException();
    }
    if (len < 0) {
      throw new IndexOutOfBoundsException();
    }

    // first, use what's old
    int total = 0;
    // A non-zero remaining implies that current is non-null.
    if (remaining != 0) // current != null, because we have a mark
      while (true) {
        if (len == 0) {
          return total;
        }
        b[off++] = current.data[position++];
        len--;
        total++;
        remaining--;
        if (remaining == 0) {
          current = current.next;
          if (current == null) {
            break;// no more data in our buffer
          }
          remaining = current.size;
          position = 0;
        }
      }// while remaining>0

    if (len == 0) {
      return total;
    }

    // now, if we need more, try to get from the source
    // and if we should store it for later rewind, then store it

    // don't read from source again once it reached its end or failed.
    if (endOfSource) {
      return total > 0 ? total : -1;
    }

    try {
      // Reads directly into the caller's buffer after the replayed bytes, then copies those bytes
      // into the recording.
      int read = source.read(b, off, len);
      if (read < 0) {
        endOfSource = true;
        return total > 0 ? total : -1;
      } else {
        total += read;// we read read bytes
        if (recording) {
          if (tail == null) {
            tail = head = new Chunk(read);
          } else if (tail.data.length - tail.size < read) {
            // tail not empty
            if (tail.size != tail.data.length) {
              // Fill the tail, then put the rest in a new chunk sized to fit. For example, with
              // 1000 of 1024 bytes used and 300 read, 24 bytes go to the tail and 276 go to a new
              // 1024-byte chunk.
              int n = tail.data.length - tail.size;
              tail.writeBytes(b, off, n);
              off += n;
              read -= n;// remaining part
            }
            tail = tail.next = new Chunk(read);
          }
          // tail now has room for read bytes
          tail.writeBytes(b, off, read);
        }
      }
    } catch (IOException e) {
      // After a failure the source is never read again. Replayed bytes are still returned, and the
      // error is rethrown only if nothing was delivered.
      endOfSource = true;
      if (total == 0) {
        throw e;
      }
    }
    return total;
  }
}
