package com.valtevik.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.util.URLUtil;

public class UrlUtil {
  /*
   * Initialize the Logger
   */
  private static final Logger LOG = LoggerFactory.getLogger(UrlUtil.class.getName());

  /**
   * Tests to see if the specified file or url exists.
   * 
   * @param url
   *          A URL to check.
   * @param checkContent
   *          Not used by the check.
   * @throws IOException
   *           Thrown if the url doesn't exist.
   */
  public static void verifyUrl(URL url, boolean checkContent) throws IOException {
    // -1 keeps the connection's default timeout.
    checkUrl(url, checkContent, -1);
  }

  /**
   * Check if the URL is accessible.
   * 
   * @param url A URL to check.
   * @param checkContent
   *          Not used by the check.
   * @param timeout Connection timeout. <code>-1</code> for default timeout.
   * @throws IOException Thrown if the url doesn't exist.
   */
  public static void checkUrl(URL url, boolean checkContent, int timeout) throws IOException {
    // File URLs are checked on disk without opening them, and a folder is rejected with its own
    // message.
    if ("file".equals(url.getProtocol())) {
      File file = URLUtil.toLocalFile(url);
      if (!file.isFile()) {
        if (file.isDirectory()) {
          throw new FileNotFoundException("Resource is a folder: " + file.getAbsolutePath());
        }
        throw new FileNotFoundException("File does not exist: " + file.getAbsolutePath());
      }
    }
    else {
      InputStream is = null;
      URLConnection connection = null;
      try {
        // Try to connect
        connection = url.openConnection();
        // Only the connect timeout is set; reads use the default.
        if (timeout != -1) {
          connection.setConnectTimeout(timeout);
        }
        
        boolean useInputStream = true;
        if (connection instanceof HttpURLConnection) {
          useInputStream = false;
          // Do HEAD request
          HttpURLConnection httpConnection = (HttpURLConnection) connection;
          try {
            // HEAD avoids downloading the body. 403, 204, 503, 405 and -1 (no valid status line)
            // fall back to reading one byte. Any other status except 200 throws with the code, the
            // message and the URL with user info cleared.
            httpConnection.setRequestMethod("HEAD");
            
            // For these response codes the content is read instead
            int response = httpConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_FORBIDDEN ||
                response == HttpURLConnection.HTTP_NO_CONTENT ||
                response == HttpURLConnection.HTTP_UNAVAILABLE ||
                response == HttpURLConnection.HTTP_BAD_METHOD ||
                response == -1) {
              // Must use GET
              useInputStream = true;
            } else if (response != HttpURLConnection.HTTP_OK) {
              StringBuilder msg = new StringBuilder();
              msg.append(response);
              msg.append(' ');
              msg.append(httpConnection.getResponseMessage());
              msg.append(" for: ").append(URLUtil.clearUserInfo(url));
              throw new IOException(msg.toString());
            } // Don't use input stream, we already have the response code
          } finally {
            httpConnection.disconnect();
          }
          if (useInputStream) {
            // The HEAD connection is closed, open a new one for GET
            connection = url.openConnection();
            if (timeout != -1) {
              connection.setConnectTimeout(timeout);
            }
          }
        }
        
        if (useInputStream) {
          // Try to open a stream and read 1 byte
          is = connection.getInputStream();
          // Success only needs the stream to open, so an empty resource passes.
          is.read(new byte[1]);
        }
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            // Ignore. Nothing to do.
          }
        }
        if (connection != null) {
          URLUtil.disconnect2(connection);
        }
      }
    }
  }

  
  /**
   * Get an url that does not conflict with other files.
   * 
   * @param urlToCopyFrom The initial url.
   * @return The modified url so that no conflicts exist.
   * @throws MalformedURLException
   */   
  public static URL getNonConflictingUrl(URL urlToCopyFrom) throws MalformedURLException {
    URL urlToWriteTo = null;
    String[] urlElements = URLUtil.splitUrl(urlToCopyFrom);
    // If splitUrl returns null, null is returned.
    if (urlElements != null) {
      String base = urlElements[0];
      String fileName = urlElements[1];
      String fileNameBase = fileName;
      String ext = "";
      int index = fileName.lastIndexOf('.');
      if (index != -1) {
        ext = fileName.substring(index);
        fileNameBase = fileName.substring(0, index);
      }

      // copy file as "base - Copy (2)" or "base - Copy (3)" ... if "base - Copy" URL already occupied
      String startStr = "";
      String endStr = "";
      int copyNumber = 0;
      boolean conflictingUrl = true;
      // This probes "name - Copy.ext", then "name - Copy (2).ext" and so on. A URL counts as free
      // when verifyUrl throws, so any IOException, network failures included, ends the loop.
      while (conflictingUrl) {
        conflictingUrl = false;
        copyNumber++;
        String suffix = "";
        if (copyNumber > 1) {
          suffix = " (" + copyNumber + ")";
        }
        String newFileNameBase = fileNameBase + FileUtil2.COPY_SUFFIX + suffix + ext;
        // build the new url
        urlToWriteTo = new URL(URLUtil.normalizeUrlString(URLUtil.decodePercent(base + newFileNameBase), false));
        try {
          UrlUtil.verifyUrl(urlToWriteTo, false);
          conflictingUrl = true;
        } catch (IOException e) {
          if (LOG.isDebugEnabled()) {
            LOG.debug(e.getMessage(), e);
          }
        }
      }
    }
    return urlToWriteTo;
  }
}
