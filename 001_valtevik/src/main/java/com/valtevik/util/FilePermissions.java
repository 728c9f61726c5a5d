package com.valtevik.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FilePermissions {

  /**
   * Logger for logging. 
   */
  private static final Logger logger = LoggerFactory.getLogger(FilePermissions.class.getName());
  
  /**
   * <p>
   * Makes sure that the file is readable by the owner.
   * </p> 
   *  
   * @param file The file.
   */
  void ensureOwnerReadable(File file) {
    if (!OperatingSystem.isWindows()) {
      try {
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(file.toPath());
        if (!perms.contains(PosixFilePermission.OWNER_READ)) {
          Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
          permissions.addAll(perms);
          permissions.add(PosixFilePermission.OWNER_READ);
          
          Files.setPosixFilePermissions(file.toPath(), permissions);
        }
      } catch (IOException e) {
        logger.debug(
            "Error adding read permissions to owner",
            e);
      }
    }
  }

  /**
   * <p>
   * Makes the file readable only by the owner.
   * </p> 
   *  
   * @param file The file.
   */
  void setOwnerReadOnly(File file) {
    Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
    permissions.add(PosixFilePermission.OWNER_READ);
    
    try {
      Files.setPosixFilePermissions(file.toPath(), permissions);
    } catch (Exception e) {
      logger.debug("Failed to make key file readable", e);
    }
  }

  /**
   * <p>
   * Makes the file writable only by the owner.
   * </p> 
   *  
   * @param file The file.
   */
  void setOwnerWriteOnly(File file) {
    Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
    permissions.add(PosixFilePermission.OWNER_WRITE);
    
    try {
      Files.setPosixFilePermissions(file.toPath(), permissions);
    } catch (Exception e) {
      logger.debug("Failed to make key file writable", e);
    }
  }
  
  /**
   * Removes all permissions from a file.
   * 
   * @param file The file.
   */
  void removeAllPermissions(File file) {
    try {
      Set<PosixFilePermission> managedPermissions = Collections.emptySet();
      Files.setPosixFilePermissions(file.toPath(), managedPermissions);
    } catch (Exception e) {
      logger.warn("Failed to revoke permissions of the key file writable", e);
    }
  }
}
