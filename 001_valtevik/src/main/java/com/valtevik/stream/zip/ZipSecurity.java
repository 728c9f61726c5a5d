package com.valtevik.stream.zip;

import com.valtevik.util.URLUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zip security verifications.
 */
public final class ZipSecurity {
  
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ZipSecurity.class.getName());
  
  /**
   * Constructor.
   */
  private ZipSecurity() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * <p>Protect against Zip Slip vulnerability.</p>
   * 
   * @param zipEntryName - The name of the zip entry. Used for user message. Null allowed. 
   * @param zipEntryFile - The file, entry canonical path.
   * @param targetDir - The target file to be exported in (i.e. unzip). 
   * 
   * @throws ZipSlipException If security threat.
   */
  public static void ensureWithinTarget(
      String zipEntryName, File zipEntryFile, File targetDir) throws ZipSlipException {
    // Both paths are resolved the same way so the prefix check compares like with like, with ".."
    // segments already resolved.
    File zipEntryCanonicalFile= URLUtil.toCanonicalOrAbsolute(zipEntryFile);
    File targetDirCanonicalFile = URLUtil.toCanonicalOrAbsolute(targetDir);
    
    String zipEntryCanonicalPath = zipEntryCanonicalFile.getAbsolutePath();
    String targetDirCanonicalPath = targetDirCanonicalFile.getAbsolutePath();
    
    verifyCanonicalPath(zipEntryName, zipEntryCanonicalPath, targetDirCanonicalPath);
  }
  
  
  /**
   * Verify the canonical path of an entry.
   * 
   * @param zipEntryName Zip entry name.
   * @param zipEntryCanonicalPath Zip entry canonical path.
   * @param targetDirCanonicalPath Zip target directory canonical path.
   * 
   * @throws ZipSlipException If verification fails.
   */
  private static void verifyCanonicalPath(
      String zipEntryName, String zipEntryCanonicalPath, String targetDirCanonicalPath) throws ZipSlipException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("zipEntryCanonicalPath: {}", zipEntryCanonicalPath);
      LOG.debug("targetDirCanonicalPath: {}", targetDirCanonicalPath);
    }
    // The separator is appended so a sibling such as /tmp/outside does not pass as being inside
    // /tmp/out. An entry resolving to the target directory itself is also rejected.
    if (!zipEntryCanonicalPath.startsWith(targetDirCanonicalPath + File.separator)) {
      throw new ZipSlipException(buildErrorMessage(zipEntryName));
    }
  }

  /**
   * Build the exception message.
   * 
   * @param zipEntryName
   *          Zip entry name. 
   * @return The message.
   */
  private static String buildErrorMessage(String zipEntryName) {
    /*A zip slip occurs when an attacker is able to escape the scope 
    of the designated directory for a zip file extraction (LFI)*/
    
    StringBuilder sb = new StringBuilder();
    sb.append("Cannot extract archive content.\n");
    sb.append("For security reasons, archive entries cannot be "
    		+ "extracted outside of the target directory.\n\n");
    sb.append("The following entry appears to be a path traversal:\n");
    // The name may be null, in which case the text "null" is appended.
    sb.append(zipEntryName);
    return sb.toString();
  }
  
}
