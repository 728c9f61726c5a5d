package com.valtevik.webhelp.feedback.license.enterprise;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a backup for the old license key
 */
public class LicenseBackupCreator {
 /**
  * Logger
  */
  private static final Logger logger = LoggerFactory.getLogger(LicenseBackupCreator.class);
  /**
   *  Old license backup extension
   */
  private static final String BACKUP_EXTENSION = "bak";
  /**
   *  The max differences backup files maintained 
   */
  private static final int MAX_BACKUPS = 5;
  /**
   * MessageFormat file name pattern
   */
  private static final String BACKUP_NAME_PATTERN =  "{0}{1}.{2}";
  /**
   * The difference file index
   */
  private int backupIndex = 1;
  
  /**
   * Backup the old license key
   */
  public void backupLicense(File file) {
    // Failures are only logged, so the caller goes on to overwrite the license even when no backup
    // was made.
    try {
      String filePath = file.getPath();
      //Create difference file
      Path previousLicensePath = Paths.get(filePath);
      if (previousLicensePath != null) {
        String diffFileName = nextBackupName(filePath);
        // The backup is written next to the license file.
        Path newPath = previousLicensePath.resolveSibling(diffFileName);
        if (newPath != null) {
          // REPLACE_EXISTING lets the index wrap around and overwrite the oldest backup.
          Files.copy(previousLicensePath, newPath, StandardCopyOption.REPLACE_EXISTING);
          logger.info("The old license was saved to backup file {}", diffFileName);
        } else {
          logger.error("Backup file could not be created.");
        }
      } else {
        logger.error("The license file path cannot be found. The backup license file could not be created.");
      }
    } catch (IOException e) {
      logger.error("The current license file cannot be copied to the backup file: {}", e.getMessage());
    }
  }
  
  /**
   * For example, licensekey.txt will be transformed to licensekey1.bak;
   * the index cycles from 1 to 5.
   *
   * @param originalFileName file name that contains the old license
   *
   * @return next differences file name.
   */
  private String nextBackupName(String originalFileName) {
    // Example: index 5 gives licensekey5.bak and resets the index, so the next name is
    // licensekey1.bak.
    String fileName = stripExtension(originalFileName);
    String diffFileName = MessageFormat.format(BACKUP_NAME_PATTERN, fileName, backupIndex, BACKUP_EXTENSION);
    if (backupIndex == MAX_BACKUPS) {
      backupIndex = 0;
    }
    backupIndex++;
    return diffFileName;
  }
  
  /**
   * Strips extension from file name.
   * 
   * @param fileName File name.
   * 
   * @return Name without extension.
   */
  private static String stripExtension(String fileName) {
    int extensionIndex = fileName.lastIndexOf('.');
    return extensionIndex == -1 ? fileName : fileName.substring(0, extensionIndex);
  }
}
