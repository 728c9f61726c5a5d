package com.valtevik.security.guard;

import com.valtevik.fileio.FileUtil2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Policy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to activate the security manager and policy switcher.
 *
 */
public final class PolicyInstaller {
  
  private static final Logger LOG = LoggerFactory.getLogger(PolicyInstaller.class.getName());

  /**
   * True until an installation is attempted with security enabled.
   */
  private static boolean installed = true;

  /**
   * Installs the security manager.
   */
  public static void installManager(
        PermissionVerifier verifier, 
        boolean errorIfNoSecurityManagerInstalled) {

    // The policy is replaced only when no security manager is present. If one is already
    // installed, the guarded manager wraps it and the current policy stays.
    SecurityManager originalSM = System.getSecurityManager();
    boolean error = false;
    if (originalSM == null) {
      try {
        Policy originalPolicy = Policy.getPolicy();
        // The wrapper goes in before the grant, so any later refresh of the active policy re-runs
        // the grant on the original policy.
        Policy.setPolicy(new RefreshingPolicy(originalPolicy));
        // grant all permissions to the original policy and refresh it
        grantAllPermissions(originalPolicy);
      } catch (IOException e) {
        error = true;
        LOG.error("Cannot install security manager. " + e, e);
      }
    }

    // After a failed grant no security manager is installed, but the policy stays replaced.
    if (!error) {
      System.setSecurityManager(new GuardedSecurityManager(originalSM, verifier, errorIfNoSecurityManagerInstalled));
    }
  }

  /**
   * Set the security policy to allow all permissions.
   *
   * @throws IOException If the temporary policy file cannot be created or written.
   */
  private static void grantAllPermissions(Policy policy) throws IOException {
    // Set policy file with all permissions
    String allPermissions = "grant { permission java.security.AllPermission; };";
    File tempDirectory = null;
    File temporaryDirectoryCandidate = FileUtil2.getTempDirectory();
    // If the directory neither exists nor can be created, tempDirectory stays null and
    // createTempFile uses the default temporary directory.
    if((temporaryDirectoryCandidate.exists()) || (temporaryDirectoryCandidate.mkdir())) {
      tempDirectory = temporaryDirectoryCandidate;
    }

    File tempFile = File.createTempFile("oxy_policy", ".txt", tempDirectory);
    try {
      try (OutputStream os = Files.newOutputStream(tempFile.toPath())) {
        os.write(allPermissions.getBytes(StandardCharsets.UTF_8));
      }
      // The property must point at the file before refresh, which is what picks up the new value.
      // The file is deleted only after refresh returns.
      System.setProperty("java.security.policy", tempFile.toURI().toURL().toString());
      policy.refresh();
    } finally {
      try {
        Files.delete(tempFile.toPath());
      } catch (IOException e) {
        LOG.warn("Could not delete temporary security policy file: " + tempFile, e);
      }
    }
  }

  /**
   * Restores the original security manager and policy, if the guarded
   * security manager is installed.
   */
  public static void restoreOriginal() {
    SecurityManager sm = System.getSecurityManager();
    if (sm instanceof GuardedSecurityManager) {
      SecurityManager originalSM = ((GuardedSecurityManager)sm).getOriginalManager();
      // The manager is removed first, so the following Policy.setPolicy call runs without a
      // permission check from the guarded manager.
      System.setSecurityManager(null);
    
      Policy policy = Policy.getPolicy();
      if (policy instanceof DelegatingPolicy) {
        Policy delegatePolicy = ((DelegatingPolicy)policy).getDelegate();
        Policy.setPolicy(delegatePolicy);
        delegatePolicy.refresh();
      }
      
      // May be null, which leaves no security manager installed.
      System.setSecurityManager(originalSM);
    }
  }

  /**
   * Policy whose refresh grants all permissions to the delegate.
   */
  public static final class RefreshingPolicy extends DelegatingPolicy {
    
    /**
     * @param delegate The policy to delegate to, by default.
     */
    public RefreshingPolicy(Policy delegate) {
      super(delegate);
    }

    @Override
    public void refresh() {
      try {
        grantAllPermissions(this.delegate);
      } catch (IOException e) {
        LOG.error("Error refreshing security policy", e);
      }
    }
  }

  /**
   * Install the managers. If the system property
   * <code>com.valtevik.disable.security</code> is <code>true</code>,
   * no Guard manager will be installed.
   */
  public static void install() {
    install(null, true);
  }

  /**
   * Install the managers and specifying a PermissionVerifier object.
   * If the system property <code>com.valtevik.disable.security</code> is
   * <code>true</code>, no Guard manager will be installed.
   *
   * @param verifier PermissionVerifier object
   */
  public static void install(PermissionVerifier verifier, boolean errorIfNoSecurityManagerInstalled) {
    // Boolean.getBoolean reads a system property, so only the value "true" (any case) skips
    // installation.
    if (!Boolean.getBoolean("com.valtevik.disable.security")) {
      installed = false;
      installManager(verifier, errorIfNoSecurityManagerInstalled);
    }
  }

  /**
   * Uninstall manager.
   */
  public static void uninstall() {
    restoreOriginal();
  }

  /**
   * Installed flag.
   *
   * @return <code>true</code> until an installation is attempted with security enabled.
   */
  public static boolean isInstalled() {
    return installed;
  }

  /**
   * Class may not be instantiated.
   */
  private PolicyInstaller() {
    throw new UnsupportedOperationException(
        "Instantiation of this utility class is not allowed!");
  }
}
