package com.valtevik.webhelp.feedback.registration;

import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationPrincipal;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.user.UserRoleAuthorities;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Wraps the user authentication information.
 *
 */
public class FeedbackUserPrincipal extends FeedbackOAuthUserPrincipal implements OrganizationUserDetails, OrganizationPrincipal {
  /**
   * The user in database.
   */
  private transient User user;

  /**
   * <code>true</code> if OAuth login (with proxy) wants to proceed. 
   */
  private boolean oauthLogin;
  
  /**
   * Constructor.
   * 
   * @param user The user in database.
   * @param oauthLogin <code>true</code> if OAuth login (with proxy) wants to proceed. 
   */
  public FeedbackUserPrincipal(User user, boolean oauthLogin) {
    // The user field is transient, so a serialized copy of this principal holds null here.
    this.user = user;
    this.oauthLogin = oauthLogin;
  }
  
  @Override
  public Collection<? extends GrantedAuthority> getAuthorities() {
    // Authorities are rebuilt from the database user on every call rather than cached.
    return new UserRoleAuthorities().getAuthorities(user);
  }

  @Override
  public String getPassword() {
    String password = null;
    // The password is null when the user has no platform credentials.
    PlatformCredentials platformCredentials = user.getPlatformCredentials();
    if (platformCredentials != null) {
      password = platformCredentials.getPassword();
    }
    return password;
  }

  @Override
  public String getEmail() {
    return user.getEmail();
  }
  
  @Override
  public String getOrganizationId() {
    // Requires the user to belong to an organization; a null organization makes this call throw
    // NullPointerException.
    return user.getOrganization().getOrganizationId();
  }

  /**
   * @return <code>true</code> if OAuth login (with proxy) wants to proceed. 
   */
  public boolean isOauthLogin() {
    return oauthLogin;
  }
  
  /**
   * @return <code>true</code> if the user can use the legacy password.
   */
  public boolean hasLegacyPassword() {
    boolean legacy = false;
    if (user.getPlatformCredentials() != null) {
      // The result stays false when the user has no platform credentials.
      legacy = user.getPlatformCredentials().isTryLegacyPassword();
    }
    return legacy;
  }

  @Override
  public String getName() {
    // The email serves as the principal name, so it has the same null and case rules as getEmail.
    return getEmail();
  }

  @Override
  public String toString() {
    return "FeedbackUserPrincipal(dbUser=" + this.user + ", isOauthLogin=" + this.isOauthLogin() + ")";
  }
}
