package com.valtevik.permissions;

import com.valtevik.base.feature.flags.FeatureFlags;
import com.valtevik.base.settings.SettingsStore;
import com.valtevik.security.permission.ResourcePermission;

import java.net.URLPermission;
import java.security.Permission;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for {@link Permission}. Creates {@link URLPermission}s when required and falls back to
 * {@link ResourcePermission}s otherwise.
 */
public final class PermissionFactory {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(PermissionFactory.class.getName());

  /**
   * The constructor.
   */
  private PermissionFactory() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Creates a permission
   * 
   * @param path The path.
   * @param contextPath The actions.
   * 
   * @return the permission.
   */
  public static Permission createPermission(String path, String contextPath) {
    Permission permission = null;

    // The URL permission is tried first when the V_12 flag is off or when running in WebAuthor.
    // Otherwise the method goes straight to ResourcePermission.
    if (!FeatureFlags.V_12.isEnabled() || isWebAuthor()) {
      permission =  createUrlPermission(path, contextPath);
    }
    
    // The fallback also covers a URLPermission that its constructor rejected. The result is still
    // null if ResourcePermission throws as well.
    if (permission == null) {
      try {
        permission = new ResourcePermission(path, contextPath);
      } catch (RuntimeException e) {
        LOGGER.debug(String.valueOf(e), e);
      }
    }
    
    return permission;
  }

  
  /**
   * Check if we are on WebAuthor.
   * 
   * @return {@code true} if we are in the WebAuthor component.
   */
  public static boolean isWebAuthor() {
    Boolean setting = (Boolean) SettingsStore.getSetting("IS_WEBAUTHOR_COMPONENT");
    // A missing setting counts as not WebAuthor. A stored value that is not a Boolean makes the
    // cast throw ClassCastException.
    return setting == null? false: setting.booleanValue();
  }

  /**
   * Creates a {@link URLPermission}.
   *
   * @param path The path.
   * @param contextPath The actions.
   * 
   * @return the URL permission. <code>null</code> if the permission is invalid.
   */
  static Permission createUrlPermission(String path, String contextPath) {
    URLPermission permission = null;
    try {
      // URLPermission throws IllegalArgumentException on a malformed URL or actions string. It is
      // caught here so that the caller can fall back.
      permission = new URLPermission(path, contextPath);
    } catch (RuntimeException e) {
      LOGGER.debug(String.valueOf(e), e);
    }
    return permission;
  }
}
