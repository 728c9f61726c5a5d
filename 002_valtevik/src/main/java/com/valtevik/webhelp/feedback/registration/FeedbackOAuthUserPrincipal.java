package com.valtevik.webhelp.feedback.registration;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.springframework.security.oauth2.core.OAuth2AuthenticatedPrincipal;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.OidcUserInfo;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.oauth2.core.user.OAuth2User;

/**
 * Wraps the user authentication information.
 *
 */
public abstract class FeedbackOAuthUserPrincipal implements OAuth2User, OidcUser {
   /**
    * Information about the user as returned by the OAuth resource server.
    */
   private OAuth2User oAuthUser = null;

   /**
    * The information from the ID token. 
    */
   private OidcIdToken idToken = null;
   
   @Override
   public Map<String, Object> getAttributes() {
     // Returns an empty map rather than null until setOAuthUser is called with a non-null user.
     return Optional.ofNullable(oAuthUser)
       .map(OAuth2AuthenticatedPrincipal::getAttributes)
       .orElse(Collections.emptyMap());
   }
   
   @Override
   public Map<String, Object> getClaims() {
     // Likewise returns an empty map, never null, while no ID token has been set.
     return Optional.ofNullable(idToken)
       .map(OidcIdToken::getClaims)
       .orElse(Collections.emptyMap());
   }

   @Override
   public OidcUserInfo getUserInfo() {
     // Always null: this principal keeps no UserInfo response, so user data is read only through
     // getAttributes and getClaims.
     return null;
   }

   /**
    * @param oauthUser User information as returned by the OAuth resource server.
    */
   public void setOAuthUser(OAuth2User oauthUser) {
     this.oAuthUser = oauthUser;
   }

   /**
    * @param idToken The information from the ID token.
    */
   public void setIdToken(OidcIdToken idToken) {
     this.idToken = idToken;
   }
   
   /**
    * @return User information as returned by the OAuth resource server.
    */
   public OAuth2User getOAuthUser() {
     return oAuthUser;
   }

   /**
    * @return The information from the ID token.
    */
   public OidcIdToken getIdToken() {
     return idToken;
   }
}
