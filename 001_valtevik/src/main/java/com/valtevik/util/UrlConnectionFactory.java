package com.valtevik.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Url connection factory interface.
 */
public interface UrlConnectionFactory {

  /**
   * Get the appropriate <code>URLConnection</code> for the given URL.
   * 
   * @param url The URL to open.
   * 
   * @throws IOException If IO problems occur opening the connection.
   * 
   * @return The appropriate <code>URLConnection</code>.
   */
  URLConnection openConnection(URL url) throws IOException;
}
