/*
 * Adds the signed-in user's organization ID to each encoded JWT as the organizationId claim.
 */
package com.valtevik.webhelp.feedback.security.authserver;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;

import org.springframework.security.oauth2.server.authorization.token.JwtEncodingContext;
import org.springframework.security.oauth2.server.authorization.token.OAuth2TokenCustomizer;

/**
 * Token enhancer to add the organization Id to the JWT token payload.
 * 
 */
public class OrganizationIdTokenEnhancer implements OAuth2TokenCustomizer<JwtEncodingContext> {

  @Override
  public void customize(JwtEncodingContext context) {
    // The authenticated principal must be a FeedbackUserPrincipal, and any other type fails this
    // cast.
    String organizationId = ((FeedbackUserPrincipal)context.getPrincipal().getPrincipal()).getOrganizationId();
    context.getClaims().claim(AuthorizationParameters.ORGANIZATION_ID_PARAMETER, organizationId);
  }

}
