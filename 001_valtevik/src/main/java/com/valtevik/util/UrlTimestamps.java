package com.valtevik.util;

import com.valtevik.archive.ArchiveUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Methods related to URL timestamps, including support for files in archive(s).
 */
public class UrlTimestamps {
  /**
   * Get the last modified timestamp for the <code>url</code> if possible.
   *
   * @param url The URL.
   * @return The last modified timestamp or 0.
   */
  public static Long getLastModified(final URL url) {
    // Returns 0 for a null URL, a URL that maps to no file, or an archive lookup that fails.
    long lastModified = 0;
    boolean unmount = false;
    if (url != null) {
      File file = null;
      if (URLUtil.isLocalFileUrl(url)) {
        file = URLUtil.toLocalFile(url);
      }

      if (file == null && "zip".equals(url.getProtocol())) {
        try {
          file = ArchiveUtils.archiveFileFromUrl(url);
          // Unmounting is attempted only when the file came from the archive lookup, after its
          // timestamp has been read.
          unmount = file != null;
        } catch (IOException e) {
        }
      }

      if (file != null) {
        lastModified = file.lastModified();

        if (unmount) {
          if (ArchiveUtils.hasExistingArchive(file)) {
            ArchiveUtils.unmountArchives(file);
          }
        }
      }
    }

    return NumberParser.boxLong(lastModified);
  }
}
