/*
 * Converts between user authentications and JWT claim maps, carrying the organization ID under the
 * organizationId key alongside the inherited user claims. Reading a map gives an
 * OrganizationAuthenticationToken; writing adds the ID for organization tokens and for remember-me
 * logins.
 */
package com.valtevik.webhelp.feedback.security.authserver;

import java.util.LinkedHashMap;
import java.util.Map;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.userdetails.OrganizationAuthenticationToken;

import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.token.DefaultUserAuthenticationConverter;

/**
 * An authentication converter which is used to read/write the organization
 * Id3 from a JWT.
 * 
 */
public class FeedbackUserAuthenticationConverter extends DefaultUserAuthenticationConverter {
  
  @Override
  public Authentication extractAuthentication(Map<String, ?> map) {
    // A map without a user name claim gives no user authentication.
    if (map.containsKey(USERNAME)) {
      String username = (String) map.get(USERNAME);
      // This is null when the map has no organizationId entry.
      String organizationId3 = (String) map.get(AuthorizationParameters.ORGANIZATION_ID_PARAMETER);
      
      // The actual password is irrelevant at this point as we are already authenticated at this point.
      return new OrganizationAuthenticationToken(organizationId3, username, "N/A");
    }

    return null;
  }
  
  @Override
  public Map<String, ?> convertUserAuthentication(Authentication authentication) {
    // The inherited claims are copied into an insertion-ordered map that can be changed before the
    // organization ID is added.
    Map<String,Object> conversion = new LinkedHashMap<>(super.convertUserAuthentication(authentication));
    if (authentication instanceof OrganizationAuthenticationToken) {
      conversion.put(AuthorizationParameters.ORGANIZATION_ID_PARAMETER,
          ((OrganizationAuthenticationToken)authentication).getOrganizationId());
    } else if (authentication instanceof RememberMeAuthenticationToken) {
      // Add the organization ID
      Object principal = ((RememberMeAuthenticationToken)authentication).getPrincipal();
      // A remember-me authentication carries only the principal, so the ID is taken from it when
      // it is a FeedbackUserPrincipal; otherwise no organization claim is written.
      if (principal instanceof FeedbackUserPrincipal) {
        conversion.put(AuthorizationParameters.ORGANIZATION_ID_PARAMETER,
            ((FeedbackUserPrincipal)principal).getOrganizationId3());
      }
    }
    return conversion;
  }
}
