/*
 * Keeps the key file locked between uses on non-Windows systems. Each read or write first grants
 * the owner only the one permission it needs, calls the inherited method, and then removes every
 * permission. On Windows both methods delegate to the superclass unchanged.
 */
package com.valtevik.util;

import java.io.File;
import java.io.IOException;

/**
 * File based key store.
 */
public class FileBasedKeyStore extends EncryptionKeyStore {

  @Override
  protected String readKeyFile(File keyFile) throws IOException {
    String result = null;
    if (OperatingSystem.isWindows()) {
      result = super.readKeyFile(keyFile);
    } else {
      // The finally block strips all permissions again even when the read throws, so the file is
      // readable only while the read runs.
      new FilePermissions().setOwnerReadOnly(keyFile);
      try {
        result = super.readKeyFile(keyFile);
      } finally {
        new FilePermissions().removeAllPermissions(keyFile);
      }
    }
    
    return result;
  }

  @Override
  protected void writeKeyFile(final String theKey, File keyFile) throws IOException {
    if (OperatingSystem.isWindows()) {
      super.writeKeyFile(theKey, keyFile);
    } else {
      // A file from an earlier write has no permissions left, so opening it for output would fail
      // without this step.
      if (keyFile.exists()) {
        // need to repair write permissions.
        new FilePermissions().setOwnerWriteOnly(keyFile);
      }

      try {
        super.writeKeyFile(theKey, keyFile);
      } finally {
        new FilePermissions().removeAllPermissions(keyFile);
      }
    }

  }

}
