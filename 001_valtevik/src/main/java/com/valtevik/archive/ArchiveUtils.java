package com.valtevik.archive;

import com.valtevik.util.URLUtil;

import de.schlichtherle.io.ArchiveException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveUtils {
  
  /**
   * Holder instance, used as a lock when unmounting archives. 
   */
  private static ArchiveTransformerHolder transformer = ArchiveTransformerHolder.getInstance();
  
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ArchiveUtils.class.getName());

  /**
   * Check if given file has one existing parent archive.
   * 
   * @param file    File to check.
   */
  public static boolean hasExistingArchive(File file) {
    // Only de.schlichtherle.io.File instances know their enclosing archive; any other File gives
    // false.
    if (file instanceof de.schlichtherle.io.File) {
      de.schlichtherle.io.File topLevelArchive = ((de.schlichtherle.io.File) file).getTopLevelArchive();
      // The top-level archive must exist on disk as a regular file, not as a folder.
      return topLevelArchive != null 
          && topLevelArchive.getDelegate().exists()
          && topLevelArchive.getDelegate().isFile();
    } else {
      return false;
    }
  }
  
  /**
   * Get the File descriptor for a zip.
   * 
   * @param url The URL for the file inside the zip.
   * @return The zip file descriptor, or <code>null</code> if the URL is not a zip URL.
   * 
   * @throws IOException In case of other errors resolving the URL.
   */
  public static File archiveFileFromUrl(URL url) throws IOException {
    File zipFile = null;
    if (url != null && "zip".equals(url.getProtocol())) {
      // The path of a zip URL is itself a URL, e.g. zip:file:/d/a.zip!/x/y.xml has the path
      // file:/d/a.zip!/x/y.xml.
      String file = url.getPath();
      URL fileURL = new URL(file);

      if ("file".equals(fileURL.getProtocol())) {
        String f = URLUtil.decodePercent(fileURL.getFile());
        
        File f2 = new File(f);
        List<String> stack = new ArrayList<String>();
        stack.add(f2.getName());
        File parent = f2.getParentFile();
        File archiveFolder = f2;
        // Climb past the segments that do not exist on disk. For /d/a.zip!/x/y.xml the stack
        // becomes [y.xml, x, a.zip!], archiveFolder is a.zip! and parent is /d.
        while (parent != null && !parent.exists()) {
          stack.add(parent.getName());
          archiveFolder = parent;
          parent = parent.getParentFile();
        }
        
        if (parent != null && archiveFolder.getName().endsWith("!")) {
          /*
           * Build the path of the file inside the archive.
           */
          String archiveName = archiveFolder.getName();
          archiveName = archiveName.substring(0, archiveName.length() - 1);
          StringBuffer s = new StringBuffer();
          // Skips the last entry (the archive name) and joins the rest in reverse, giving x/y.xml.
          int index = stack.size() - 2;
          for (int i = index; i >= 0; i--) {
            if (i != index) {
              s.append("/");
            }
            s.append(stack.get(i));
          }
          zipFile = new de.schlichtherle.io.File(parent, archiveName);
          zipFile = new de.schlichtherle.io.File(zipFile, s.toString());
        } else {
          throw new IOException("Could not determine the archive path from the URL: " + URLUtil.toDisplayString(url));
        }
      } else {
        throw new IOException("Writing is supported only for local archives.");
      }
    }
    
    return zipFile;
  }
  
  /**
   * Unmount any previously used archives.
   * 
   * @param f The file.
   */
  public static void unmountArchives(File f) {
    // All unmounts take the same lock, so they never run concurrently.
    synchronized (transformer) {
      try {
        // A null file unmounts every archive.
        if (f != null) {
          if (f instanceof de.schlichtherle.io.File) {
            de.schlichtherle.io.File file = (de.schlichtherle.io.File) f;
            file = file.getTopLevelArchive();
            if (file != null) {
              de.schlichtherle.io.File.umount(file);
            }
          }
        } else {
          // Unmount all archives.
          de.schlichtherle.io.File.umount();
        }
      } catch (ArchiveException e) {
        LOGGER.warn("Error when umount the last archive: " + e.getMessage(), e);
      }
    }
  }

}
