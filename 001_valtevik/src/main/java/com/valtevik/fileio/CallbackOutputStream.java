package com.valtevik.fileio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that invokes user callback on close.
 */
public class CallbackOutputStream extends OutputStream {
  
  /**
   * The underlying output stream to which data is written.
   */
  OutputStream out = null;
  
  /**
   * The listener notified when the output 
   * stream is closed.
   */
  Callback closeListener = null;
  
  /**
   * Constructor.
   * 
   * @param fallbackStream Underlying stream to where we write data. 
   * @param closeListener Listener notified on close.
   */
  public CallbackOutputStream(OutputStream fallbackStream, Callback closeListener){
    this.out = fallbackStream;
    this.closeListener = closeListener;
  }
  
  /**
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException {
    out.write(b);
  }
  
  /**
   * @see java.io.OutputStream#write(byte[])
   */
  public void write(byte[] b) throws IOException {
    out.write(b);
  }
  
  /**
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
  
  /**
   * @see java.io.OutputStream#flush()
   */
  public void flush() throws IOException {
    out.flush();
  }
  
  /**
   * @see java.io.OutputStream#close()
   */
  public void close() throws IOException {
    try {
      // The listener runs after out.close, even if that throws, and the close exception still
      // propagates. Anything the listener throws is swallowed. Each close call notifies again.
      out.close();
    } finally {
      try {
        // Notify close after normal closing is done
        closeListener.onClose();
      } catch (Throwable t) {
        // Ignore it now
      }
    }
  }

}
