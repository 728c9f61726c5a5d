package com.valtevik.security.guard;

import com.valtevik.security.SecurityChecks;

import java.io.FileDescriptor;
import java.security.AccessControlException;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java security Manager to control permissions over resources that we don't want to be used.
 */
public final class GuardedSecurityManager extends SecurityManager {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(GuardedSecurityManager.class.getName());
  
  /**
   * If debug is enabled.
   */
  private static final boolean DEBUG_ENABLED = LOG.isDebugEnabled();

  /**
   * Verifier for property permissions. May be null.
   */
  private final PermissionVerifier propertyHandler;
  
  /**
   * Security manager configured by java.security.manager initially. 
   */
  private final SecurityManager originalManager;
  
  /**
   * The original manager, or a default one if there was none.
   */
  private final SecurityManager effectiveManager;
  
  /**
   * Set per thread while a guarded check runs. A nested guarded check on the same thread sees it
   * and returns at once instead of recursing. checkRead, checkWrite and checkPermission all share
   * this one flag.
   */
  private final ThreadLocal<Boolean> reentryFlag = new ThreadLocal<>();
  
  /**
   * Cache information for a certain thread if that is a Webkit thread. Key is the thread, value is if that
   * is a webkit thread. 
   */
  private final Map<Thread, Boolean> webkitThreadCache = Collections.synchronizedMap(new WeakHashMap<>());
  
  /**
   * The report only mode.
   */
  private final boolean reportOnly;

  /**
   * Constructor.
   * 
   * @param securityManager Current security manager present on JVM. 
   * @param propertyHandler Property handler. 
   * @param reportOnly The report only mode.
   */
  public GuardedSecurityManager(
      SecurityManager securityManager, 
      PermissionVerifier propertyHandler, 
      boolean reportOnly) {
    super();
    this.propertyHandler = propertyHandler;
    this.reportOnly = reportOnly;
    
    // With no manager installed, a plain SecurityManager is used, so delegated checks always have
    // a target. originalManager stays null so the read checks can tell the two cases apart.
    this.effectiveManager = securityManager != null ? securityManager : new SecurityManager();
    
    this.originalManager = securityManager;
  }

  /**
   * Intercept checks on thread group.
   * 
   * @param g The thread group.
   */
  @Override
  public void checkAccess(ThreadGroup g) {
    // The base check runs first; if it throws, SecurityChecks is never consulted. This path does
    // not use the re-entry flag.
    effectiveManager.checkAccess(g);
    
    SecurityChecks.checkThreadGroup(g);
  }
  
  /**
   * Intercept checks to read from file descriptors.
   * 
   * @param fd The file descriptor.
   */
  @Override
  public void checkRead(FileDescriptor fd) {
    // Reads are checked only against a manager that was installed before this one. With none,
    // every read is allowed.
    if (originalManager != null) {
      // Already inside a guarded check on this thread: allow without checking.
      if (tryEnter()) return;

      try {
        originalManager.checkRead(fd);
      } finally {
        leave();
      }
    }

  }

  /**
   * Intercept checks to read file.
   * 
   * @param file The file.
   */
  @Override
  public void checkRead(String file) {
    if (originalManager != null) {
      if (tryEnter()) return;

      try {
        originalManager.checkRead(file);
      } finally {
        leave();
      }
    }

  }

  /**
   * Intercept checks to read file.
   * 
   * @param file The file.
   * @param context A system-dependent security context or null if no specific context is available.
   */
  @Override
  public void checkRead(String file, Object context) {
    if (originalManager != null) {
      if (tryEnter()) return;

      try {
        originalManager.checkRead(file, context);
      } finally {
        leave();
      }
    }
  }
  
  /**
   * Intercept checks to connect to a host.
   * 
   * @param host The host.
   * @param port The port number, or -1 if the caller intends to listen, or -2 if the operation is not specific to a port.
   * @param context A system-dependent security context or null if no specific context is available.
   */
  @Override
  public void checkConnect(String host, int port, Object context) {
    // Base check first, then SecurityChecks. A port of -1 or -2 is passed on unchanged to both.
    effectiveManager.checkConnect(host, port, context);
  
    SecurityChecks.checkConnect(host, port);
  }
  
  /**
   * Intercept checks to connect to a host.
   * 
   * @param host The host.
   * @param port The port number, or -1 if the caller intends to listen, or -2 if the operation is not specific to a port.
   */
  @Override
  public void checkConnect(String host, int port) {
    effectiveManager.checkConnect(host, port);
  
    SecurityChecks.checkConnect(host, port);
  }
  
  /**
   * Intercept checks to write file.
   * 
   * @param file The file.
   */
  @Override
  public void checkWrite(String file) {
    // A re-entrant call returns here, which also skips SecurityChecks.checkWrite.
    if (tryEnter()) return;

    try {
      effectiveManager.checkWrite(file);
    } finally {
      leave();
    }
    
    // Reached only when the delegated check did not throw.
    SecurityChecks.checkWrite(file);
  }
  

  /**
   * Reports the now blocked permission.
   *  
   * @param perm Permission to report.
   */
  public void reportPermission(Permission perm) {
    Thread currentThread = Thread.currentThread();
    Boolean isWebkitThread;
    
    // The first lookup on a thread fixes its classification for as long as the thread lives. The
    // weak keys let finished threads drop out of the cache.
    Boolean inCache = webkitThreadCache.get(currentThread);
    if (inCache != null) {
      isWebkitThread = inCache;
    } else {
      isWebkitThread = isCalledFromJavaFx(currentThread);
      webkitThreadCache.put(currentThread, isWebkitThread);
    }
    
    // Permissions asked for on JavaFX or WebKit threads are never passed to checkUrl.
    if (!isWebkitThread) {
      SecurityChecks.checkUrl(perm.getName(), reportOnly);
    }
  }
  
  /**
   * Check if permission was asked from JavaFX components.
   * 
   * @param currentThread The thread whose stack trace is inspected.
   * @return <code>true</code> if a JavaFX or WebKit class is on the stack.
   */
  private static boolean isCalledFromJavaFx(Thread currentThread) {
    boolean isWebkitThread = false;
    
    // Scans from the outermost frame inward. A class name that contains any of the fragments,
    // anywhere in the name, counts as a match.
    StackTraceElement[] stackTrace = currentThread.getStackTrace();
    for (int i = stackTrace.length - 1; i >= 0; i --) {
      // JavaFX is called
      if (stackTrace[i].getClassName().contains("jfx") 
          || stackTrace[i].getClassName().contains("com.sun.webkit")
          || stackTrace[i].getClassName().contains("javafx")) {
        isWebkitThread = true;
        break;
      }
      
    }
    
    return isWebkitThread;
  }
  


  /**
   * Intercept checks to check permission.
   * 
   * @param perm The permission.
   */
  @Override
  public void checkPermission(Permission perm) {
    // Nested permission checks on this thread are granted without any checking.
    if (tryEnter()) return;

    try {
      checkPermissionInternal(perm);
    } finally {
      leave();
    }
  }

  /**
   * @return Try to enter. TRUE if an open attempt is in progress on the current thread.
   */
  private boolean tryEnter() {
    // Some operations might be intercepted from the SecurityManager itself
    // and can cause infinite recursion. In such cases, we return.
    if (Boolean.TRUE.equals(reentryFlag.get())) {
      return true;
    }
    
    reentryFlag.set(Boolean.TRUE);
    return false;
  }
  
  /**
   * Reset the re-entry flag on the current thread.
   */
  private void leave() {
    // Reset the re-entry flag so that check can be done again.
    reentryFlag.remove();
  }

  /**
   * Checks the permission, after all pre-requisites have been satisfied.
   * 
   * @param perm The permission.
   */
  private void checkPermissionInternal(Permission perm) {
      // prevDepth stays 0 when debug logging is off, and decrementDepth then does nothing.
      int prevDepth = 0;
    try {
      prevDepth = incrementDepth(perm);
      
      if (shouldDelegate(perm)) {
        // Delegation comes first, so a denial from the base manager stops before reporting or
        // property verification.
        effectiveManager.checkPermission(perm);
      }
      
      
      String className = perm.getClass().getName();
      // Exact class-name comparison, so subclasses of these permission types are not recognised.
      // URL permissions are reported; property permissions are verified only when a handler was
      // supplied.
      if (className.equals(UrlPermission.class.getName()) 
          || "java.net.URLPermission".equals(className)) {
        reportPermission(perm);
      } else if (propertyHandler != null) {
        if (className.equals(PropertyPermission.class.getName())) {
          propertyHandler.verify((PropertyPermission) perm);
        }
      }
    } catch (AccessControlException e) {
      // Only access-control denials are logged, and they are rethrown unchanged. Other exceptions
      // pass through without logging.
      LOG.debug("Security permission exception: " + e.getMessage(), e);
      throw e;
    } finally {
      // Runs even when the check throws, so the per-thread depth does not drift upward.
      decrementDepth(prevDepth);
    }
  }
  
  /**
   * @return <code>true</code> if we should delegate to the original security manager.
   */
  private boolean shouldDelegate(Permission perm) {
    return true;
  }

  // Used to count the recursion.
  private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
  
  /**
   * Above this depth a stack trace is logged, but the check continues normally.
   */
  private static final int MAX_DEPTH = 1000;
  
  private static int incrementDepth(Permission perm) {
    int prevDepth = 0;
    
    // DEBUG_ENABLED is read once at class load, so enabling debug logging later does not turn
    // depth tracking on.
    if (DEBUG_ENABLED) {
      prevDepth = DEPTH.get();
      prevDepth ++;
      DEPTH.set(prevDepth);
      
      if (prevDepth > MAX_DEPTH) {
        LOG.debug("Probably a future StackOverflowException will occurr. "
            + "Requesting perm " + perm + ". Partial stack trace:", new Exception());
      }
    }
    
    return prevDepth;
  }
  
  /**
   * Receives the depth after its own increment, so subtracting one restores the caller's value,
   * e.g. 3 becomes 2.
   */
  private static void decrementDepth(int prevDepth) {
    if (DEBUG_ENABLED) {
      prevDepth--;
      DEPTH.set(prevDepth);
    }
  }
  
  /**
   * @return The original manager that was installed on the system.
   */
  public SecurityManager getOriginalManager() {
    return originalManager;
  }
}
