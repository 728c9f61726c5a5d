package com.valtevik.fileio;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.stream.zip.ZipSlipException;
import com.valtevik.stream.zip.ZipUtil;
import com.valtevik.util.EqualityUtil;
import com.valtevik.util.OperatingSystem;
import com.valtevik.util.URLUtil;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Utilities for operating on files and streams.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class FileUtil2 extends StreamUtils {
  
  /** Size suffixes. */
  private static final String[] SIZE_SUFFIXES = new String[] {" KB", " MB", " GB"};
  /*
   * Initialize the Logger
   */
  private static final Logger LOG = LoggerFactory.getLogger(FileUtil2.class.getName());
  /** Copy suffix of a file/folder. */
  public static final String COPY_SUFFIX = " - Copy";
  /** The name of the temp directory. */
  public static final String TEMP_DIR_NAME = "SampleAppTemp";

  /**
   * Makes a file name safe for writing by only allowing alphanumeric characters and dots to pass.
   *
   * @param path Specifies the path to be modified.
   * @return A path safe for writing on all operating systems.
   */
  public static String toSafeFileName(String path) {
    // Dots are kept, so "my file.txt" becomes "my_file.txt".
    return toSafeName(path, false);
  }
  
  /**
   * Makes a path or a URL safe for writing by only allowing alphanumeric characters (and, optionally, dots) to pass.
   * @param string The string to be modified.
   * @param replaceDots If true, dots are also replaced.
   * @return A path safe for writing on all operating systems.
   */
  public static String toSafeName(String string, boolean replaceDots) {
    // Null input gives null, not an empty string.
    String rez = null;
    if (string != null) {
      string = URLUtil.maskPassword(string);
      StringBuilder result = new StringBuilder();
      int len = string.length();
      for (int i = 0; i < len; i++) {
        char ch = string.charAt(i);
        if (Character.isWhitespace(ch)) {
          ch = '_';
        } else if (!Character.isAlphabetic(ch) && !Character.isDigit(ch) && (replaceDots || ch != '.')) {
          ch = '_';
        }
        result.append(ch);
      }
      // Leading and trailing underscores are dropped, then runs are collapsed. With replaceDots
      // true, " a  b..c " becomes "_a__b__c_" and then "a_b_c". A string of only symbols ends up
      // empty.
      rez = result.toString()
          .replaceAll("^_+", "")
          .replaceAll("_+$", "")
          .replaceAll("_+", "_");
    }
    return rez;
  }

  /**
   * Obtains the name part from the specified absolute path name.
   *
   * @param absolutePath The absolute path name.
   * @return The name part without the path.
   */
  public static String getFileName(String absolutePath) {
    String name = "";
    if (absolutePath != null) {
      // Both the platform separator and '/' are looked for, and whichever comes last wins. With no
      // separator the index is -1, so the whole string is returned. A trailing separator yields
      // "".
      int lastSlash = absolutePath.lastIndexOf(File.separatorChar);
      int lastForwardSlash = absolutePath.lastIndexOf('/');
      name = absolutePath.substring((lastSlash > lastForwardSlash ? lastSlash : lastForwardSlash) + 1);
    }
    return name;
  }


  /**
   * Recursively deletes a file or directory.
   *
   * @param file The file or directory to delete.
   */
  public static void deleteRecursively(File file) {
    // Missing files are ignored, and the results of delete are not checked, so a partial failure
    // goes unreported.
    if (!file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      // Children go first because File.delete cannot remove a non-empty directory. listFiles is
      // null when the directory cannot be read.
      File[] children = file.listFiles();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          deleteRecursively(children[i]);
        }
      }
      file.delete();
    } else {
      file.delete();
    }
  }

  /**
   * Recursively zips a folder into a zip file.
   *
   * @param source The source folder.
   * @param destination The destination zip file.
   * @param filter The file filter.
   * @param relativePathDepth Option passed on to the zip operation.
   * @param skipAttributes Do not copy/preserve file attributes (e.g. do not set read-only if it is not read-only).
   * @throws Exception
   */
  public static void copyTree(File source, File destination, FileFilter filter, boolean relativePathDepth, boolean skipAttributes)
      throws Exception {
    // This writes a zip archive at destination; no directory tree is copied.
    ZipUtil.zipDirectory(source, destination, filter, relativePathDepth, skipAttributes);
  }

  /**
   * Unzip a zip file in the given destination directory.
   * 
   * @param source The zip file to unzip.
   * @param destination The destination directory.
   * @param fileFilter A file filter implementation.
   * @return a list with the unzipped files.
   * 
   * @throws IOException
   * @throws ZipSlipException
   */
  public static List<File> listFilesRecursively(File source, File destination, FileFilter fileFilter) throws IOException, ZipSlipException {
    return ZipUtil.unzip(source, destination, fileFilter);
  }

  /**
   * Given a file name, replace the current extension with the given one.
   * 
   * @param fileName The file name where to replace the extension.
   * @param replacementExt The replacement file extension.
   * @return The new file name.
   */
  public static String replaceExtension(String fileName, String replacementExt) {
    String currentExt = getExtension(fileName);
    // An equal extension leaves the name as it is. With no current extension, a dot is added only
    // when the name doesn't already end in one, so both "a." and "a" become "a.xml" for "xml".
    if (!replacementExt.equals(currentExt)) {
      if (currentExt.length() > 0) {
        fileName = fileName.substring(0, fileName.length() - currentExt.length()) + replacementExt;
      } else {
        if (fileName.endsWith(".")) {
          fileName += replacementExt;
        } else {
          fileName += "." + replacementExt;
        }
      }
    }
    return fileName;
  }

  /**
   * Search a file.
   * 
   * @param dir The directory where to search the file.
   * @param name File's name.
   * @param filter The filter.
   * @return The found file.
   */
  public static File findFile(File dir, String name, FileFilter filter) {
    // The search is depth-first, and the first match in listFiles order wins; that order is not
    // defined. Only non-directories can match: by exact name first, otherwise by filter.
    File found = null;
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          found = findFile(children[i], name, filter);
          if (found != null) {
            break;
          }
        }
      }
    } else {
      if (name != null && EqualityUtil.isEqual(dir.getName(), name)) {
        found = dir;
      } else if (filter != null && filter.accept(dir)) {
        found = dir;
      }
    }
    return found;
  }
  
  /**
   * Finds a file in a directory by its extension.
   * 
   * @param dir The directory to look in.
   * @param extension The extension of the file.
   * @return The file or null if it was not found.
   */
  public static File findFileByName(File dir, String extension) {
    // Matching is by extension only, compared with the result of getExtension on the file name.
    File found = null;
    if (dir.isDirectory()) {
      File[] children = dir.listFiles();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          found = findFileByName(children[i], extension);
          if (found != null) {
            break;
          }
        }
      }
    } else if (EqualityUtil.isEqual(getExtension(dir.getName()), extension)) {
      found = dir;
    }
    return found;
  }
  

  /**
   * Search for the closest directory, starting with the file itself (or its parent if it is not a directory),
   * that contains another file.
   * 
   * @param file File used to search.
   * @param anchorDirectory The file that must be contained in the directory.
   * @return The closest directory containing the other file, or null if not found.
   */
  public static File findParentDirectory(File file, File anchorDirectory) {
    File result = null;
    // For a file, the search starts at its parent. Candidates are compared with File.equals in
    // isWithin, so relative and absolute forms of one path do not match.
    if (!file.isDirectory()) {
      file = file.getParentFile();
    }
    
    // search file in parent folders
    while (file != null) {
      if (isWithin(file, anchorDirectory)) {
        result = file;
        break;
      }

      file = file.getParentFile();
    }

    return result;
  }


  /**
   * Get alternative file in the same directory. Useful for generating a "copy" when a file already exists.
   * 
   * @param srcFile Initial file.
   * @param dstFile Destination file.
   * @return The destination file.
   */
  public static File getNonConflictingCopy(File srcFile, File dstFile) {
    // A new name is computed only when source and destination are the same. Otherwise dstFile is
    // returned even if it exists.
    if (srcFile.equals(dstFile)) {
      String baseName = dstFile.getName();
      String ext = "";
      // Only a real file has its extension split off, so a folder "dir.v1" becomes "dir.v1 -
      // Copy".
      if (dstFile.isFile()) {
        // Sure it's a file, not a folder
        int index = baseName.lastIndexOf('.');
        if (index != -1) {
          ext = baseName.substring(index);
          baseName = baseName.substring(0, index);
        }
      }
      int copyNumber = 1;
      File parentDir = dstFile.getParentFile();
      // Names are tried in order: "a - Copy.txt", "a - Copy (2).txt", "a - Copy (3).txt", until
      // one does not exist.
      while (dstFile.exists()) {
        String suffix = "";
        if (copyNumber > 1) {
          suffix = " (" + copyNumber + ")";
        }
        dstFile = new File(parentDir, baseName + FileUtil2.COPY_SUFFIX + suffix + ext);
        copyNumber++;
      }
    }
    return dstFile;
  }
  
  /**
   * Returns a string formatted size.
   * 
   * @param size The file size.
   * @return The size formatted.
   */
  public static String formatSize(long size) {
    // Negative sizes give "", and zero gives "0 KB".
    Double s =  Double.valueOf(size);
    String suffix = "";
    if (s == 0) {
      suffix = 0 + SIZE_SUFFIXES[0];
    }
    else if (s > 0){
      //Transform the size in kB, MB, GB ect
       int index = -1;
       // Division happens only while the value is above 1024, so exactly 1024 stays at index -1.
       while(s > 1024 && index < SIZE_SUFFIXES.length - 1){
         s = s / 1024;
         index++;
       }
       // Anything up to 1024 bytes is shown as "1 KB".
       if(index == -1){
         index = 0;
         s = 1.0;
       }
       
       DecimalFormat format =  new DecimalFormat("###.##");
       String size2 = "";
      // KB values are rounded to whole numbers (1536 gives "2 KB"). MB and GB keep up to two
      // decimals with the default locale's separator (1572864 gives "1.5 MB").
      if (index > 0) {
        size2 = format.format(s);
      } else {
        size2 = String.valueOf(Math.round(s));
      }

      suffix = size2 + SIZE_SUFFIXES[index];
    }
    
    return suffix;
  }
  
  /**
   * Checks if a file is contained inside a folder.
   * 
   * @param parent The parent folder.
   * @param file The file to check. If <code>null</code> is passed in then the result is <code>false</code>.
   * @return <code>true</code> if the specified file is the folder or is inside the folder or any of its subfolders.
   */
  public static boolean isWithin(File parent, File file) {
    boolean rez = false;
    
    if (parent != null) {
      // This walks up from file, comparing with File.equals; a file equal to parent counts as
      // within. Paths are not canonicalised, so "a/../b" is not within "b".
      while (file != null) {
        if (file.equals(parent)) {
          rez = true;
          break;
        }
        file = file.getParentFile();
      }
    }
    
    return rez;
  }
  
  /**
   * Iterates the specified {@link File} objects and does the following for each
   * one of them:
   * <ul>
   * <li>If the file is a normal file, add it to the <code>result</code>
   * collection.</li>
   * <li>If the file is a directory, it is added to the <code>result</code>
   * collection when <code>recurse</code> is <code>true</code>, and the method
   * is invoked recursively with the directory's filtered children.</li>
   * </ul>
   * 
   * @param files
   *          The files to iterate.
   * @param recurse
   *          When true, the directories are also added to the result.
   * @param filter
   *          A filter used to pick the collected files.
   * @param result
   *          The collection of files that will be filled by this method.
   */
  public static void collectFiles(File[] files, boolean recurse, FileFilter filter, List<File> result) {
    // Entries in files themselves are not filtered; the filter applies only to listed children.
    // Missing entries are skipped.
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.exists()) {
        if (file.isDirectory()) {
          // Children of every directory are collected whatever recurse is. The flag only decides
          // whether the directory itself is added, ahead of its contents.
          if (recurse) {
            //Also add the directories if recurse is true
            result.add(file);
          }
          
          File[] children = file.listFiles(filter);
          if (children != null) {
            collectFiles(children, recurse, filter, result);
          }
        } else {
          result.add(file);
        }
      }
    }
  }

  /**
   * Moves a file. If the destination exists, the file is not moved, unless the destination
   * denotes the same file with a different case.
   *
   * @param source Specifies the source file.
   * @param destination Specifies the destination file.
   * @return true if and only if the move succeeded; false otherwise.
   */
  public static boolean moveFile(File source, File destination) {
    boolean renamed = false;
    
    // Detects a rename to the same file with a different case.
    boolean sameNameDifferentCase = false;
    // When source and destination resolve to the same canonical path (or, on macOS, the same path
    // ignoring case), the rename is tried even though destination exists.
    if (!OperatingSystem.isOtherOs()) {
      File sourceCanonical = URLUtil.toCanonicalOrAbsolute(source);
      File destinationCanonical = URLUtil.toCanonicalOrAbsolute(destination);
  
      sameNameDifferentCase = sourceCanonical.compareTo(destinationCanonical) == 0;
  
      // On macOS also compare the paths ignoring the case.
      if (OperatingSystem.isMac()) {
        if (!sameNameDifferentCase) {
          sameNameDifferentCase = sourceCanonical.getPath().equalsIgnoreCase(destinationCanonical.getPath());
        }
      }
    }

    // An existing destination that is a different file blocks the move, and false is returned.
    if (sameNameDifferentCase || !destination.exists()) {
      renamed = source.renameTo(destination);

      // There is no copy fallback for the same-file case, because opening the output stream would
      // truncate the source before it is read.
      if (!renamed && !sameNameDifferentCase) {
        // Fall back to copying the content and deleting the source.
        try {
          copyFile(source, destination, false);
          // This counts as moved once the copy succeeds, even if the source cannot be deleted and
          // both files remain.
          renamed = true;
          if (!source.delete()) {
            LOG.warn("Cannot delete the source file: " + source);
          }
        } catch (IOException e) {
          LOG.error("Cannot copy " + source + " to " + destination, e);
        }
      }
    }

    return renamed;
  }
  
  /**
   * Check if a folder is writable.
   * 
   * @param folder A folder.
   * @return <code>true</code> if the folder is writable (an content can be created in it.)
   */
  public static boolean canCreateFilesIn(File folder) {
    boolean rez = false;
    if (folder != null && folder.exists() && folder.isDirectory()) {
      // As millis-based timestamps are not unique enough, the name of such
      // a temporary file would often collide, that's why the suffixes are added.
      String tmpFileSuffix0 = System.currentTimeMillis() + "0";
      // Both the create and the rename must succeed. If a file with the probe name already exists,
      // createNewFile returns false and the folder is reported as not writable.
      File tmpFile0 = new File(folder, tmpFileSuffix0);
      try {
        // try to create a normal file
        if (tmpFile0.createNewFile() && tmpFile0.exists()) {
          // try to rename the new file
          String tmpFileSuffix1 = System.currentTimeMillis() + "1";
          File tmpFile1 = new File(folder, tmpFileSuffix1);
          
          if (tmpFile0.renameTo(tmpFile1)) {
            rez = true;
          }
          tmpFile1.delete();
        }
      } catch (IOException ex) {
        // The folder is not writable.
      } finally {
        // try to delete the file
        tmpFile0.delete();
      }
    }

    return rez;
  }
  
  /**
   * Check if a file is writable.
   * 
   * @param file A file.
   * @return <code>true</code> if the file is writable.
   */
  public static boolean canWriteToFile(File file) {
    boolean rez = false;
    // An existing read-only file is rejected without opening it. A missing file is created for the
    // test and removed again.
    if (!file.exists() || file.canWrite()) {
      // Set the result to true at the end
      RandomAccessFile raf = null;
      boolean wroteTestChar = false;
      boolean fileExisted = file.exists();
      long lastModified = file.lastModified();
      
      try {
        raf = new RandomAccessFile(file, "rw");
        // One space is appended and then cut off, so the content length is restored.
        raf.seek(raf.length());
        raf.write(' ');
        wroteTestChar = true;
        raf.setLength(raf.length() - 1);
        rez = true;
      } catch (IOException ignore) {
        // We don't care of the exception.
      } finally {
        if (raf != null) {
          try {
            raf.close();
          } catch (IOException e) {
            // We don't care of the exception.
          }
        }

        // lastModified is 0 for a missing file, so only an existing file gets its timestamp back.
        if (wroteTestChar && lastModified > 0) {
          file.setLastModified(lastModified);
        }

        if (!fileExisted) {
          file.delete();
        }
      }
    }
    
    return rez;
  }

  /**
   * Test if a file is (presumably) writable.
   * 
   * @param file
   *          Given file.
   * @return <code>true</code> if it's writable.
   */
  public static boolean isWritable(File file) {
    boolean writable = false;
    if (file != null) {
      // Find first existing ancestor
      while (file != null && !file.exists()) {
        file = file.getParentFile();
      }

      if (file != null) {
        // Check the permissions
        writable = Files.isWritable(file.toPath());
        // When the permission check says no, a real write is tried. For a directory the probe is
        // "test.xml" inside it; if that file already exists, it is written to and kept.
        if (!writable) {
          File test = file;
          if (file.isDirectory()) {
            // Writing a file in this directory for testing the permissions.
            test = new File(file, "test.xml");
          }
          writable = canWriteToFile(test);
        }
      }
    }
    return writable;
  }

  /**
   * Copies the contents of a directory to another directory.
   *
   * @param src Source directory.
   * @param dst Destination directory.
   * @param recursive Copy recursively.
   * @param skipAttributes Do not copy/preserve file attributes (e.g. do not set read-only if it is not read-only).
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void copyContents(File src, File dst, boolean recursive, boolean skipAttributes)
      throws FileNotFoundException, IOException {
    copyContentsFiltered(src, dst, recursive, skipAttributes, null);
  }
  
  /**
   * Copies the contents of a directory to another directory.
   *
   * @param src Source directory.
   * @param dst Destination directory.
   * @param recursive Copy recursively.
   * @param skipAttributes Do not copy/preserve file attributes (e.g. do not set read-only if it is not read-only).
   * @param filter A file filter - can be <code>null</code>
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void copyContentsFiltered(File src, File dst, boolean recursive, boolean skipAttributes, FileFilter filter)
      throws FileNotFoundException, IOException {
    // A null or non-directory source is ignored without error.
    if (src == null) {
      return;
    }
    if (!src.isDirectory()) {
      return;
    }

    boolean makeReadOnly = false;
    if (!dst.exists()) {
      if (!dst.mkdirs()) {
        throw new IOException("The destination folder \"" + dst.getAbsolutePath() + "\" cannot be created.");
      }
      // A newly created destination folder takes on the source's read-only state unless
      // skipAttributes is set, once its contents have been copied.
      makeReadOnly = !skipAttributes && !src.canWrite();
    } else if (!dst.canWrite()) {
      throw new IOException("The destination folder \"" + dst.getAbsolutePath() + "\" is not accessible.");
    }
    // The filter also applies to directories, so a rejected directory is not descended.
    File[] children = filter == null ? src.listFiles() : src.listFiles(filter);
    
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        if (children[i].isDirectory()) {
          if (recursive) {
            copyContentsFiltered(children[i], new File(dst, children[i].getName()), true, skipAttributes, filter);
          }
        } else {
          copyFile(children[i], new File(dst, children[i].getName()), skipAttributes);
        }
      }
    }
    if (makeReadOnly) {
      dst.setReadOnly();
    }
  }

  /**
   * Copy src file to dst.
   * 
   * @param src Source file.
   * @param dst Destination file.
   * @param skipAttributes Do not copy/preserve file attributes (e.g. do not set read-only if it is not read-only).
   * @throws IOException
   */
  public static void copyFile(File src, File dst, boolean skipAttributes) throws IOException {
    File dstDir = dst.getParentFile();
    if (dstDir != null && !dstDir.exists()) {
      boolean ok = dstDir.mkdirs();
      if (!ok) {
        throw new IOException("Could not create folder: " + dstDir);
      }
    }
    FileInputStream fis = new FileInputStream(src);
    try {
      copyStream(fis, new FileOutputStream(dst), true);
    } finally {
      StreamUtils2.closeQuietly(fis);
    }

    // Attributes are set after the content is written, so the write cannot overwrite the restored
    // timestamp. A SecurityException here is only logged at debug level.
    try {
      long lastModifiedDate = src.lastModified();
      if (lastModifiedDate > 0) {
        dst.setLastModified(lastModifiedDate);
      }

      if (!skipAttributes) {
        if (!src.canWrite()) {
          dst.setReadOnly();
        }
        dst.setExecutable(src.canExecute());
        dst.setReadable(src.canRead());
        dst.setWritable(src.canWrite());
      }
    } catch (SecurityException ex) {
      // Maybe not relevant.
      LOG.debug(ex.getMessage(), ex);
    }
  }
  
  /**
   * Returns the default temporary directory used by the application.
   * 
   * @return The default temporary directory.
   */
  public static File getTempDirectory() {
    String dirPath = System.getProperty("java.io.tmpdir");
    String tmpDirName = null;
    String userName = System.getProperty("user.name");
    // On isOtherOs the user name is appended, giving "SampleAppTemp-" followed by user.name. The
    // directory is not created here.
    if (OperatingSystem.isOtherOs() && (userName != null)) {
      tmpDirName = TEMP_DIR_NAME + '-' + userName;
    }
    else{
      tmpDirName = TEMP_DIR_NAME;
    }
    return new File(dirPath, tmpDirName);
  }
}
