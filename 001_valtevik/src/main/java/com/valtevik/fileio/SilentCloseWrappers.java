package com.valtevik.fileio;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;

/**
 * Wrappers for streams which silently close the stream.
 */
public class SilentCloseWrappers {

  /**
   * Returns a wrapper over the delegate which ignores errors thrown by close() operations.
   * 
   * @param delegate Delegate stream.
   * 
   * @return A wrapper over the delegate which ignores errors thrown by close() operations.
   * <code>null</code> is returned if <code>delegate</code> is <code>null</code>.
   */
  public static InputStream wrapQuietClose(InputStream delegate) {
    FilterInputStream wrapper = null;
    if (delegate != null) {
      // Throwable is caught, so runtime exceptions and Errors from close are dropped too; the
      // caller never learns that close failed.
      wrapper = new FilterInputStream(delegate) {

        @Override
        public void close() throws IOException {
          try {
            super.close();
          } catch (Throwable t) {
            // Ignore
          }
        }
      };
    }
    return wrapper;
  }

  /**
   * Returns a wrapper over the delegate which ignores errors thrown by close() operations.
   * 
   * @param delegate Delegate reader.
   * 
   * @return A wrapper over the delegate which ignores errors thrown by close() operations.
   * <code>null</code> is returned if <code>delegate</code> is <code>null</code>.
   */
  public static Reader wrapQuietClose(Reader delegate) {
    FilterReader wrapper = null;
    if (delegate != null) {
      // The same rule as for streams applies: every failure of close is dropped.
      wrapper = new FilterReader(delegate) {

        @Override
        public void close() throws IOException {
          try {
            super.close();
          } catch (Throwable t) {
            // Ignore
          }
        }
      };
    }
    return wrapper;
  }
  
  /**
   * Wrap a stream into a {@link ObjectInputStream} that ignores errors thrown by the close() operation.
   * 
   * @param delegate The stream to be wrapped.
   * @return A wrapper over the delegate which ignores errors thrown by close() operations.
   * <code>null</code> is returned if <code>delegate</code> is <code>null</code>.
   * @throws IOException If the stream header is corrupted.
   */
  public static ObjectInputStream wrapQuietObjectInputStream(InputStream delegate) throws IOException {
    ObjectInputStream wrapper = null;
    if (delegate != null) {
      // ObjectInputStream reads the stream header in its constructor, so this can block or throw
      // IOException before returning. That exception is not silenced.
      wrapper = new ObjectInputStream(delegate) {

        @Override
        public void close() throws IOException {
          try {
            super.close();
          } catch (Throwable t) {
            // Ignore
          }
        }
      };
    }
    return wrapper;
  }
  
  /** Private constructor. */
  private SilentCloseWrappers() {
    // Nothing
  }
}
