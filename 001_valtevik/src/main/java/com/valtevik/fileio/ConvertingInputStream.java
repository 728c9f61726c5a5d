package com.valtevik.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;

import com.valtevik.encoding.XmlEncodingDetector;

/**
 * Conversion between different encodings and the XML declaration. Also resolves
 * XML problems like conversion between multi-byte encodings (ex: UTF-16) and
 * single byte encodings, through an internal pipe.
 */
public class ConvertingInputStream extends InputStream {
  /**
   * The source containing the data to be converted.
   */
  private Reader source;
  /**
   * Pipe that connect input of converter through output of the input stream (so
   * that input can be streamed).
   */
  private PipedOutputStream pipeOut;
  /**
   * Input end of the pipe.
   */
  private PipedInputStream pipeIn;
  /**
   * Encoder that converts from Unicode to the target encoding.
   */
  private OutputStreamWriter writer;
  /**
   * Flag used for checking if the characters are flushed in the pipe.
   */
  private boolean wroteOutput = false;

  /**
   * Creates a new converting input stream.
   *
   * @param source
   *          The source reader.
   * @param destinationEncoding
   *          The destination encoding to which the converting stream converts.
   * @param addXMLDeclaration
   *          True to add an XML declaration at the beginning of the document.
   * @param encodingDetector
   *          Creates the writer that encodes the characters into the pipe.
   * @throws IOException
   */
  public ConvertingInputStream(
      Reader source,
      String destinationEncoding,
      boolean addXMLDeclaration,
      XmlEncodingDetector encodingDetector) throws IOException {
    this.source = source;

    // Every write to the pipe raises wroteOutput, so read() can tell whether the encoder produced
    // bytes for a char.
    pipeOut = new PipedOutputStream() {

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        ConvertingInputStream.this.wroteOutput = true;
        super.write(b, off, len);
      }
      @Override
      public void write(byte[] b) throws IOException {
        ConvertingInputStream.this.wroteOutput = true;
        super.write(b);
      }
      @Override
      public void write(int b) throws IOException {
        ConvertingInputStream.this.wroteOutput = true;
        super.write(b);
      }
    };
    // Both pipe ends are used on the calling thread, so each char's bytes must fit in the pipe
    // buffer (1024 bytes by default), or the write blocks.
    pipeIn = new PipedInputStream(pipeOut);
    writer = encodingDetector
        .createEncodedWriter(pipeOut, destinationEncoding, null,
            addXMLDeclaration);
  }

  /**
   * @see java.io.InputStream#read()
   */
  public int read() throws IOException {
    int rez;

    // first try to read from pipe
    if (pipeIn.available() > 0) {
      return pipeIn.read();
    }
    // The pipe is empty, read a char from the source and try to write it to the
    // converter.
    int read = source.read();
    if (read == -1) {
      return read;
    }

    // The flag is cleared before each char, and the flushes push the encoder's bytes into the
    // pipe.
    wroteOutput = false;
    writer.write(read);
    writer.flush();
    pipeOut.flush();

    // An encoder may hold a char back, for example a high surrogate waiting for its pair. The next
    // char is then read by recursion, one level for each such char.
    if (wroteOutput) {
      return pipeIn.read();
    }

    // It converter didn't produce output for the char written into it then retry char
    rez = read();

    return rez;
  }

  /**
   * @see java.io.InputStream#read(byte[], int, int)
   */
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }

    // Reading the first byte may block. More are read only while source.ready(), so fewer than len
    // may be returned.
    int c = read();
    if (c == -1) {
      return -1;
    }
    b[off] = (byte) c;

    int i = 1;
    for (; i < len && source.ready(); i++) {
      c = read();
      if (c == -1) {
        return i;
      }
      b[off + i] = (byte) c;
    }

    return i;
  }

  /**
   * @see java.io.InputStream#available()
   */
  public int available() throws IOException {
    int bytesFromPipe = pipeIn.available();
    if (bytesFromPipe > 0) {
      return bytesFromPipe;
    }
    // 1 only signals that a char is ready; it is not a byte count.
    return source.ready() ? 1 : 0;
  }

  /**
   * @see java.io.InputStream#close()
   */
  public void close() throws IOException {
    source.close();
    writer.close();
    pipeIn.close();
  }

}
