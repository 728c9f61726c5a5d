package com.valtevik.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility methods for URLs.
 */
public class UrlUtils {

  /**
   * Get the content for the url. Use with caution because it loads the file in
   * memory.
   * 
   * @param url - URL to get
   * @return The content
   * @throws IOException if the content cannot be read
   */
  public static byte[] readUrlBytes(URL url) throws IOException {
    URLConnection conn = url.openConnection();
    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // The whole response is buffered in memory, read in 1024-byte chunks.
    byte[] buff = new byte[1024];
    int read = 0;
    try {
      while ((read = bis.read(buff)) != -1) {
        os.write(buff, 0, read);
      }
    } finally {
      bis.close();
    }
    // Closing a ByteArrayOutputStream has no effect; toByteArray below still returns the content.
    os.close();
    return os.toByteArray();
  }
  
  /**
   * Computes the parent's path.
   * 
   * @param path Path to compute the parent for.
   * @return <code>null</code> or the parents path.
   */
  public static String parentPath(String path){
    String folderPath = null;
    int lastIdx = path.lastIndexOf('/');
    if (lastIdx != -1) {
      // Keeps the trailing slash: "a/b/c.xml" gives "a/b/". A path ending in '/' returns itself,
      // and a path without '/' gives null. Backslashes are not treated as separators.
      folderPath = path.substring(0, lastIdx + 1);
    } 
    return folderPath;
  }
}
