package com.valtevik.security.permission;

/**
 * An exception meaning that the SecurityManager cannot be installed on the current JRE version.
 *
 */
public class SecurityManagerException extends Exception {

  /**
   * <p>Constructor.</p>
   * 
   * @param cause The exception raised when installing the SecurityManager.
   */
  public SecurityManagerException(UnsupportedOperationException cause) {
    super("SecurityManager cannot be installed in the current JRE version. Note that "
        + "starting from java 24 Security Manager isn't supported.", cause);
  }

  private static final long serialVersionUID = 5153957700013397L;

}
