/*
 * Resolves the granted authorities of an OAuth user within one organization. It reads the
 * configured user-info claims from the properties, takes the email from the provider attributes
 * through OAuthUserInfo2, loads the user stored under that email and organization, and maps that
 * user to authorities with UserRoleAuthorities. The provider, properties and user service are set
 * once in the constructor and only read afterwards.
 */
package com.valtevik.webhelp.feedback.security.oauth;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfo;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthUserInfoClaims;
import com.valtevik.webhelp.feedback.user.UserRoleAuthorities;
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.security.core.GrantedAuthority;

public class OAuthAuthoritiesExtractor2 implements OAuthAuthoritiesExtractor {
  
  /**
   * The identity provider.
   */
  private OAuthProvider provider;
  
  /**
   * The user service.
   */
  private UserService userService;
  
  /**
   * A reference to the OAuth properties (map).
   */
  private OAuthProperties properties;
  
  /**
   * Constructor. 
   */
  public OAuthAuthoritiesExtractor2(OAuthProvider provider, OAuthProperties properties, UserService userService) {
    this.provider = provider;
    this.properties = properties;
    this.userService = userService;
  }

  @Override
  public List<GrantedAuthority> extractAuthoritiesForOrganization(String organizationId, Map<String, Object> attributes) {
    // Each step of the chain maps a null to empty, so missing properties, user info or claims all
    // give null claims here instead of throwing.
    OAuthUserInfoClaims claims = Optional.ofNullable(properties).map(OAuthProperties::getUserInfo).map(OAuthUserInfo::getClaims).orElse(null);
    // The email and the organization ID together are the lookup key, so both must identify the
    // user.
    String email = new OAuthUserInfo2(provider, attributes, claims).getEmail();
    
    // Get the user from the database.
    User user = userService.getUser(email, organizationId);
    
    return new UserRoleAuthorities().getAuthorities(user);
  }
}
