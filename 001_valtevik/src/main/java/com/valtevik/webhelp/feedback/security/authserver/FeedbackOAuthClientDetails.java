package com.valtevik.webhelp.feedback.security.authserver;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Client details containing the information about the client
 * application that uses the authorization server for logging into feedback.
 * 
 */
@Getter
@Setter
@ToString
public class FeedbackOAuthClientDetails {

  /** Unique identifier of the client application. */
  private String clientId;
  
  /** Secret known only to the client application, which can use it to authenticate itself when sending requests to the authorization server. */
  private String clientSecret;
  
  /** Level of access that the application wants to use. */
  private String scope;
  
  /** Automatically grant certain scopes so that the user is not asked for a consent. */
  private String autoApproveScopes;
  
  /** Grant types supported by the client application. */
  private String grantTypes;
  
  /** Name of the client application. */
  private String clientName;
  
  /** Logo of the client application to show on the authentication dialog.  */
  private String clientLogoUrl;
  
  /** Return URI used when sending the authorization code to the client application. */
  private String redirectUri;
}
