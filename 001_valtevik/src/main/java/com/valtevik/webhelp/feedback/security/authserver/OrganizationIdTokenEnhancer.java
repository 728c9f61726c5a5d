package com.valtevik.webhelp.feedback.security.authserver;

import java.util.HashMap;
import java.util.Map;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

/**
 * Token enhancer to add the organization Id3 to the JWT token payload.
 * 
 */
public class OrganizationIdTokenEnhancer implements TokenEnhancer {

  @Override
  public OAuth2AccessToken enhance(OAuth2AccessToken accessToken,
      OAuth2Authentication authentication) {
    // The principal must be a FeedbackUserPrincipal, otherwise this throws ClassCastException.
    String organizationId3 = ((FeedbackUserPrincipal)authentication.getPrincipal()).getOrganizationId3();
    // Replaces any additional information already on the token rather than merging into it.
    Map<String,Object> additionalInfo = new HashMap<>();
    additionalInfo.put(AuthorizationParameters.ORGANIZATION_ID_PARAMETER, organizationId3);
    
    ((DefaultOAuth2AccessToken)accessToken).setAdditionalInformation(additionalInfo);
    return accessToken;
  }

}
