package com.valtevik.webhelp.feedback.security.authserver;

/**
 * Names of the parameters used in the authorization process. 
 */
public abstract class AuthorizationParameters {

  /**
   * Hidden contructor.
   */
  private AuthorizationParameters() {
    
  }
  
  /** Parameter used to specify the organization ID */
  public static final String ORGANIZATION_ID_PARAMETER = "organizationId";
}
