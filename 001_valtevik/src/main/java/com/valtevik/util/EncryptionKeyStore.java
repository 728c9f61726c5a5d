package com.valtevik.util;

import com.valtevik.util.cache.ZipCache;
import com.valtevik.components.ComponentRegistry;
import com.valtevik.fileio.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.annotations.ModifiedFromTests;

/**
 * Reads and stores an encryption key from/into a platform dependent location.
 */
public class EncryptionKeyStore {


  /**
   * Preferences key value pair.
   */
  private static final String preferenceKey = "rk";
  /**
   * Preferences node.
   */
  private static final String PREFS_NODE_PATH = "/com/valtevik";
  /**
   * Logger.
   */
  private final static Logger LOG = LoggerFactory.getLogger(EncryptionKeyStore.class);

  /**
   * The key to be used for this run if persisting the key is not possible: random, so that no two
   * installs share it.
   */
  private final static String DEFAULT_KEY = UUID.randomUUID().toString();

  
  /**
   * The key.
   */
  private final String key;

  /**
   * Holds the initialized store.
   */
  @ModifiedFromTests()
  private static final ZipCache<EncryptionKeyStore> INSTANCE = new ZipCache<EncryptionKeyStore>() {

    @Override
    protected EncryptionKeyStore compute() {
      // The file-based store is chosen when isWebAuthor() is true unless the property is exactly
      // "false"; an unset property keeps the file-based store.
      if (isWebAuthor() && !"false".equals(System.getProperty("encryption.key.file.no.permissions"))) {
        return new FileBasedKeyStore();
      }
      return new EncryptionKeyStore();
    }
  };

  /**
   * Switch to disable the whole feature.
   */
  @ModifiedFromTests()
  public static final Boolean DISABLED = false;
  
  /**
   * Get the instance.
   */
  public static EncryptionKeyStore getInstance() {

    return INSTANCE.get();
  }

  /**
   * Constructor.
   */
  EncryptionKeyStore() {
    String aKey = null;

    // With DISABLED set, no stored key is read, so a fresh key is generated and stored unless a
    // key service URL is set.
    if (!DISABLED) {
      aKey = readKeyFromStore();
    }
    if (aKey == null) {
      boolean persisted = false;
      // A random key is generated and stored only when no key service URL is configured. If the
      // URL is set but yields nothing, the key of this run is used and nothing is written.
      if (getKeyServiceUrl() == null) {
        aKey = UUID.randomUUID().toString();
        persisted = storeKey(aKey);
      }
      
      // A key that could not be persisted holds for this run only: what it encrypts cannot be
      // decrypted after the next start.
      if (!persisted) {
        aKey = DEFAULT_KEY;
      }
    }

    key = aKey;
  }

  /**
   * Read key from key store.
   */
  private String readKeyFromStore() {
    return AccessController.doPrivileged(new PrivilegedAction<String>() {
      @Override
      public String run() { 
        // The key service URL, when set, wins over the registry and the key file.
        String keyStoreContent = readKeyFromService();
        if (keyStoreContent != null) {
          return keyStoreContent;
        }

        if (OperatingSystem.isWindows()) {
          try {
            // On Windows, Preferences keeps the key in the registry under the user root.
            Preferences prefs = Preferences.userRoot().node(PREFS_NODE_PATH);

            String valueInRegistry = prefs.get(preferenceKey, null);
            if (valueInRegistry != null) {
              keyStoreContent = valueInRegistry;
            }

          } catch (AccessControlException e) {
            LOG.debug("Cannot access registry (code is sandboxed). Fallback to local file system. " + e.getMessage());
          }
        } else {
          // Elsewhere the key lives in a file under user.home/.java. A read failure is logged and
          // null is returned, which makes the constructor generate and store a new key.
          File keyFile = getKeyFile();
          if (keyFile.exists()) {
            try {
              keyStoreContent = readKeyFile(keyFile);
              
            } catch (IOException e) {
              LOG.error(e.getMessage(), e);
            }
          }
        }
        
        return keyStoreContent;
      }
    });
  }

  /**
   * Read the contents of the key file.
   * 
   * @param keyFile The file.
   * 
   * @return The contents.
   * @throws IOException If it failed.
   */
  protected String readKeyFile(File keyFile) throws IOException {
    new FilePermissions().ensureOwnerReadable(keyFile);
    return FileUtil.readText(keyFile, null , true, false);
  }

  /**
   * Read the key from a service implemented by the provider.
   *
   * @return the key or <code>null</code>.
   */
  private String readKeyFromService() {
    String keyStoreContent = null;
    String urlStr = getKeyServiceUrl();
    if (urlStr != null) {
      try {
        URL url = URLUtil.toUrlOrFile(urlStr);
        File localFileNoCanonical = URLUtil.toLocalFileNoCanonical(url);
        if (localFileNoCanonical != null) {
          keyStoreContent = FileUtil.readFile(localFileNoCanonical, "UTF-8");
        } else {
          keyStoreContent = FileUtil.readUrl(url, "UTF-8");
        }
        // Trimmed so a trailing newline in the served text is not part of the key. Any IOException
        // leaves the result null.
        keyStoreContent = keyStoreContent.trim();
      } catch (IOException e) {
        LOG.debug("Cannot access the key service URL. {}", e.getMessage(), e);
      }
    }
    return keyStoreContent;
  }

  /**
   * Gets the key service url. The system property is cleared once it has been read.
   * 
   * @return The key server url.
   */
  private String getKeyServiceUrl() {
    // The system property is removed after the first computation, so a later EncryptionKeyStore
    // instance, with its own holder, reads null.
    return keyServiceUrlHolder.get();
  }
  
  
  /**
   * Cached value for the environment property for the key service url.
   */
  private final ZipCache<String> keyServiceUrlHolder = new ZipCache<String>() {
    @Override
    protected String compute() {
      // This field is initialized before the constructor body runs, even though it is declared
      // after it, so getKeyServiceUrl works from the constructor.
      String property = "com.valtevik.key.service.url";
      String value = System.getProperty(property);
      System.clearProperty(property);
      return value;
    }
  };


  /**
   * Write the key to the right place.
   *
   * @param aKey
   *          The key to be stored.
   * @return <code>true</code> if the key was persisted.
   */
  protected boolean storeKey(final String aKey) {
    Boolean persisted = AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
      @Override
      public Boolean run() {
        boolean persisted = false;
        if (OperatingSystem.isWindows()) {
          Preferences prefs = Preferences.userRoot().node(PREFS_NODE_PATH);
          // flush writes through to the backing store; only a successful flush counts as
          // persisted.
          prefs.put(preferenceKey, aKey);
          try {
            prefs.flush();
            persisted = true;
          } catch (BackingStoreException e) {
            LOG.error(e.getMessage(), e);
          }
        } else {
          File keyFile = getKeyFile();
          boolean dirExists = true;
          File javaDir = keyFile.getParentFile();
          // mkdir creates only the .java directory itself; user.home must already exist.
          if (!javaDir.exists()) {
            dirExists = keyFile.getParentFile().mkdir();
          }
          if (dirExists) {
            try {
              writeKeyFile(aKey, keyFile);
              persisted = true;
            } catch (Exception e) {
              LOG.error("Could not write file: " + keyFile.toString() + " - " + e.getMessage());
            }
          } else {
            LOG.error("Could not create directory '.java' in user home.");
          }
        }
        return persisted;
      }
    });

    return persisted;
  }

  /**
   * Write the key file.
   * 
   * @param theKey The key.
   * @param keyFile The key file.
   * 
   * @throws IOException If it failed.
   */
  protected void writeKeyFile(final String theKey, File keyFile) throws IOException {
    // Overwrites any existing file and writes with the platform default charset.
    try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(keyFile)))) {
      out.write(theKey);
    }
  }

  /**
   * Get the key file.
   * 
   * @return The key file.
   */
  static File getKeyFile() {
    // Example: with user.home "/home/u" the file is "/home/u/.java/.com.valtevik.rk".
    String userHome = System.getProperty("user.home");
    File keyFile = new File(userHome + "/" + ".java", ".com.valtevik." + EncryptionKeyStore.preferenceKey);
    return keyFile;
  }

  /**
   * Determine if it is WebAuthor.
   *
   * @return <code>true</code> if it is WebAuthor.
   */
  private static boolean isWebAuthor() {
    Boolean val = (Boolean) ComponentRegistry.getValue("IS_WEBAUTHOR_COMPONENT");
    // A missing registry value counts as false.
    return val == null ? false : val;
  }

  /**
   * Get the key.
   *
   * @return the key.
   */
  String getKey() {
    return key;
  }

}
