package com.valtevik.security.permission;

import com.valtevik.common.registry.ComponentRegistry;
import com.valtevik.common.util.version.OxygenVersion;
import com.valtevik.security.guard.UrlPermission;

import java.net.URLPermission;
import java.security.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permission utilities.
 * 
 */
public final class PermissionUtil {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(PermissionUtil.class.getName());

  /**
   * Throws so that even reflective instantiation fails.
   */
  private PermissionUtil() {
    throw new UnsupportedOperationException(
        "Instantiation of this utility class is not allowed!");
  } 
  
  /**
   * URL permission factory. Falls back to {@link UrlPermission} when no {@link URLPermission} was created.
   * 
   * @param url The URL to authorize.
   * @param actions Authorized actions.
   * 
   * @return The permission object.
   */
  public static Permission createPermission(String url, String actions) {
    Permission perm = null;

    // URLPermission is tried only when V_12 is inactive or the component registry flags
    // IS_WEBAUTHOR_COMPONENT.
    if (!OxygenVersion.V_12.isActive() || isWebAuthorComponent()) {
      perm = createUrlPermission(url, actions);
    }
    
    // Also reached when URLPermission rejected the URL or actions. If UrlPermission throws too,
    // null is returned, so callers must handle null.
    if(perm == null) {
      try {
        perm = new UrlPermission(url, actions);
      } catch (RuntimeException e) {
        LOG.debug(String.valueOf(e), e);
      }
    }
    
    return perm;
  }

  /**
   * Determines if the used component is WebAuthor.
   * 
   * @return True if WebAuthor.
   */
  public static boolean isWebAuthorComponent() {
    // A missing property counts as false. A non-Boolean value fails the cast with
    // ClassCastException.
    Boolean maybeWebauthor = (Boolean) ComponentRegistry.getProperty("IS_WEBAUTHOR_COMPONENT");
    return maybeWebauthor == null ? false : maybeWebauthor;
  }

  /**
   * Creates an URLPermission instance.
   * 
   * @param url The URL to authorize.
   * @param actions Authorized actions.
   * 
   * @return Valid Permission or null if instance unavailable.
   */
  static Permission createUrlPermission(String url, String actions) {
    URLPermission instance = null;
    
    try {
      // The JDK constructor throws IllegalArgumentException for a malformed URL or action string.
      // That is logged here, and null is returned.
      instance = new URLPermission(url, actions);
    } catch (RuntimeException e) {
      LOG.debug(String.valueOf(e), e);
    }
    
    return instance;
  }
}
