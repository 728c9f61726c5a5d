package com.valtevik.fileio;

import java.io.CharArrayWriter;

/**
 * Char array writer subclass that tracks whether write has occured.
 */
public class WriteTrackingCharArrayWriter extends CharArrayWriter {
  
  /**
   * @see #setTrackingEnabled(boolean)
   */
  private boolean trackingEnabled = true;
  
  /**
   * True if it was written once during the write tracking session.
   */
  private boolean written = false;
  
  /**
   * While the tracking is enabled, the first write will be flagged.
   * 
   * @param trackingEnabled <code>true</code> to enable.
   */
  public void setTrackingEnabled(boolean trackingEnabled) {
    // Disabling tracking does not clear the flag. Nothing resets it, so once set it stays set.
    this.trackingEnabled = trackingEnabled;
  }
  
  /**
   * @return <code>true</code> if it was written once during the tracking session.
   */
  public boolean isWritten() {
    return written;
  }

  /**
   * @see java.io.CharArrayWriter#write(char[], int, int)
   */
  public void write(char[] c, int off, int len) {
    // Even a zero-length write sets the flag. CharArrayWriter.append goes through the write
    // methods, so appends count too.
    if (trackingEnabled) {
      written = true;
    }
    super.write(c, off, len);
  }
  
  /**
   * @see java.io.CharArrayWriter#write(java.lang.String, int, int)
   */
  public void write(String str, int off, int len) {
    if (trackingEnabled) {
      written = true;
    }
    super.write(str, off, len);
  }
  
  /**
   * @see java.io.CharArrayWriter#write(int)
   */
  public void write(int c) {
    if (trackingEnabled) {
      written = true;
    }
    super.write(c);
  }

}
