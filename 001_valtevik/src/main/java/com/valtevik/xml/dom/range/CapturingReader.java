/*
 * Wraps a reader and copies every character read through it into a buffer until stopCapture is
 * called, after which reads still pass through but nothing is recorded.
 */
package com.valtevik.xml.dom.range;

import java.io.IOException;
import java.io.Reader;

public class CapturingReader extends Reader {
  
  private Reader delegate;
  /**
   * Captured data.
   */
  private StringBuffer captured = new StringBuffer();
  /**
   * True if capture was stopped.
   */
  private boolean captureStopped = false;

  public CapturingReader(Reader delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public void close() throws IOException {
    delegate.close();
  }
   
  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    // Only the chars actually placed in cbuf starting at off are recorded; end of stream (-1) adds
    // nothing.
    int readCount = delegate.read(cbuf, off, len);
    if(!captureStopped) {
      if (readCount != -1) {
        captured.append(cbuf, off, readCount);
      }
    }
    return readCount;
  }
  
  public void stopCapture() {
    captureStopped = true;
  }
  
  public boolean isCaptureStopped() {
    return captureStopped;
  }
  
  public StringBuffer getCaptured() {
    return captured;
  }
  
  /**
   * Replaces the buffer, so a StringBuffer obtained earlier from getCaptured keeps its old
   * content.
   */
  public void clearCaptured() {
    captured = new StringBuffer();
  }
}
