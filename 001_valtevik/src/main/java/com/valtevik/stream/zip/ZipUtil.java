package com.valtevik.stream.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Zip utility methods
 * 
 */
@SkipObfuscate(
    classes = SkipLevel.NOT_SPECIFIED,
    fields = SkipLevel.NOT_SPECIFIED,
    methods = SkipLevel.PUBLIC
  )
public final class ZipUtil {
  
  /**
   * Buffer's size.
	 */
  private static final int	BUFFER_SIZE = 2000;

  /**
	 * Constructor.
	 */
  private ZipUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Add the content of the directory dirToZip to the different zip archive
   * instance. The top level directory (dirToZip) is not included into the zip
   * archive unless includeZipDirName is <code>true</code>.
   * 
   * @param zipFile
   *          the zip file that will be build
   * @param dirToZip
   *          the directory that will be zipped
   * @param fileFilter
   *          the filter used to construct zip file content
   * @param recursiveDir
   *          if <code>true</code> the subdirectories of dirToZip are added
   *          recursively to the zip archive
   * @param includeZipDirName
   *          if <code>true</code> the entries are placed under the name of dirToZip
   * @throws Exception
   *           Problem zipping.
   */
  public static void zipDirectory(final File zipFile, final File dirToZip, FileFilter fileFilter, boolean recursiveDir,
      boolean includeZipDirName) throws Exception {
    
    FileOutputStream fos = new FileOutputStream(zipFile);
    ZipOutputStream zos = new ZipOutputStream(fos, StandardCharsets.UTF_8);
    long modifTime = -1;
    IOException protocolledException = null;
    try {
      String dirPrefix = "";
      if (includeZipDirName) {
        dirPrefix = dirToZip.getName();
      }
      // With an empty prefix, entries sit at the archive root without a top-level directory entry.
      modifTime = addFilesToZip(dirToZip, zos, fileFilter, dirPrefix, recursiveDir);
    } catch (IOException rethrown) {
      // The first IOException wins, and a failure in close() is reported only if nothing failed
      // before it. Other exceptions still propagate after the stream is closed.
      protocolledException = rethrown;
    } finally {
      try {
        zos.close();
      } catch (IOException inner) {
        if (protocolledException == null) {
          protocolledException = inner;
        }
      }
      if (protocolledException != null) {
        throw protocolledException;
      }
    }
    // The archive gets the newest modification time found; a value of 0 means unknown and is
    // skipped.
    if (modifTime > 0) {
      zipFile.setLastModified(modifTime);
    }
  }

  /**
   * Unzips a zip file into the given top level directory of the zip.
   * 
   * @param zipFile
   *          file to unzip.
   * @param rootDir
   *          location to unzip to.
   * @param fileFilter
   *          filter for the unzipped entries, may be null.
   * @return the top level files and directories that were unzipped.
   * @throws IOException
   *           Problem unzipping.
   */
  public static List<File> unzip(final File zipFile, final File rootDir, FileFilter fileFilter)
      throws IOException {
    try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile),
        StandardCharsets.UTF_8)) {
      ZipEntry entry = null;
      // The TreeSet removes duplicate top-level entries and returns them with directories first,
      // in a stable order.
      Set<File> topLevelFiles = new TreeSet<>(FILE_ORDER);
      while ((entry = zipIn.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          File dir = new File(rootDir, entry.getName());
          // The check runs before the filter and before any directory is created, so nothing is
          // written outside rootDir.
          ZipSecurity.ensureWithinTarget(entry.getName(), dir, rootDir);

          if (fileFilter != null && !fileFilter.accept(dir)) {
            continue;
          }

          dir.mkdirs();
          File rootChild = findTopLevelChild(rootDir, dir);
          if (rootChild != null) {
            topLevelFiles.add(rootChild);
          }
        } else {

          File unzippedFile = new File(rootDir, entry.getName());
          ZipSecurity.ensureWithinTarget(entry.getName(), unzippedFile, rootDir);

          if (fileFilter != null && !fileFilter.accept(unzippedFile)) {
            continue;
          }

          // Parents are created here because an archive may list a file without its directory
          // entries.
          unzippedFile.getParentFile().mkdirs();
          BufferedOutputStream outputStream = new BufferedOutputStream(
              new FileOutputStream(unzippedFile), BUFFER_SIZE);
          try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead = 0;
            while ((bytesRead = zipIn.read(buffer)) != -1) {
              outputStream.write(buffer, 0, bytesRead);
            }
          } finally {
            outputStream.close();
          }
          File rootChild = findTopLevelChild(rootDir, unzippedFile);
          if (rootChild != null) {
            topLevelFiles.add(rootChild);
          }
        }
      }
      return new ArrayList<>(topLevelFiles);
    } catch (RuntimeException | IOException e) {
      throw new IOException("Problem unzipping " + zipFile, e);
    }
  }

  /**
   * Finds the ancestor of the file (or the file itself) that is a direct child of root.
   */
  private static File findTopLevelChild(File root, File file) {
    File result = null;
    File parent = file;
    // Walks up until the parent is root. The result is null when the file is not under root by
    // path.
    while (parent != null && !root.equals(parent.getParentFile())) {
      parent = parent.getParentFile();
    }
    if (parent != null && root.equals(parent.getParentFile())) {
      result = parent;
    }
    return result;
  }
  
  /*
   * A comparator to be used for sorting the files in the zip to be deterministic. It puts folders before files. 
   */
  private static final Comparator<File> FILE_ORDER = (o1, o2) -> {
    // isDirectory() checks the disk, so the order is only meaningful for files that exist when
    // compared.
    if (o1.isDirectory() == o2.isDirectory()) {
      return o1.compareTo(o2);
    } else {
      if (o1.isDirectory()) {
        return -1;
      } else {
        return 1;
      }
    }
  };

  /**
   * @param dirToZip
   *          Directory to zip.
   * @param zipOut
   *          Zip output stream.
   * @param fileFilter
   *          File filter.
   * @param entryName
   *          Entry name.
   * @param recursiveDir
   *          If <code>true</code> recursive navigate folders.
   * @return The newest modification time of a file from the directory.
   * @throws IOException
   *           Problem zipping.
   */
  private static long addFilesToZip(File dirToZip, ZipOutputStream zipOut, FileFilter fileFilter,
      String entryName, boolean recursiveDir) throws IOException {
    // The directory's own time counts towards the newest time.
    long maxModified = dirToZip.lastModified();
    byte[] buffer = new byte[1024];
    if (entryName.length() > 0) {
      // The trailing "/" is what marks an entry as a directory in a zip archive.
      ZipEntry dirEntry = new ZipEntry(entryName + "/");
      zipOut.putNextEntry(dirEntry);
    }

    // dirToZip must be a listable directory, since files is used without a null check. The filter
    // applies to subdirectories too, so a rejected directory skips its whole subtree.
    File[] files = dirToZip.listFiles(fileFilter);
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        if (recursiveDir) {
          String newEntry = null;
          if (entryName.length() == 0) {
            newEntry = files[i].getName();
          } else {
            // Entry names always use "/", whatever the platform's separator.
            newEntry = entryName + "/" + files[i].getName();
          }
          long maxRecur = addFilesToZip(files[i], zipOut, fileFilter, newEntry, recursiveDir);
          maxModified = Math.max(maxModified, maxRecur);
        }
        // Without recursion, subdirectories produce no entry at all.
        continue;
      }
      try (FileInputStream in = new FileInputStream(files[i].getAbsolutePath())) {
        String entryFileName = files[i].getName();
        if (entryName.length() > 0) {
          StringBuilder builder = new StringBuilder();
          builder.append(entryName);
          builder.append('/');
          builder.append(entryFileName);
          entryFileName = builder.toString();
        }
        ZipEntry e = new ZipEntry(entryFileName);
        zipOut.putNextEntry(e);
        int len = 0;
        while ((len = in.read(buffer)) > 0) {
          zipOut.write(buffer, 0, len);
        }
        zipOut.closeEntry();
      }
      maxModified = Math.max(maxModified, files[i].lastModified());
    }
    return maxModified;
  }

}
