package com.valtevik.webhelp.feedback.registration;

import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.security.principal.FeedbackPrincipal;
import com.valtevik.webhelp.feedback.security.principal.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.user.UserRoleAuthorities;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Spring principal to provide users information.
 */
public class FeedbackUserPrincipal implements OrganizationUserDetails, FeedbackPrincipal {

  /**
   * The db user.
   */
  private transient User dbUser;

  /**
   * <code>true</code> if the logged user comes from the OAuth2 provider.
   * <code>false</code> if it comes from the internal database.
   */
  private boolean oauthLogin;

  /**
   * Constructor.
   *
   * @param user The database user associated with the logged user.
   * @param oauthLogin <code>true</code> if the logged user comes from the OAuth2 provider.
   *     <code>false</code> if it comes from the internal database.
   */
  public FeedbackUserPrincipal(final User user, boolean oauthLogin) {
    // dbUser is a transient field, so Java serialization of the principal does not keep it, and
    // the getters need it afterwards.
    this.dbUser = user;
    this.oauthLogin = oauthLogin;
  }

  /**
   * Returns the authorities granted to the user.
   *
   * @return the authorities
   */
  @Override
  public Collection<? extends GrantedAuthority> getAuthorities() {
    // Authorities are rebuilt from the user entity on every call, so changes to the entity's roles
    // show up without a new principal.
    final UserRoleAuthorities roleAuthorities = new UserRoleAuthorities();
    return roleAuthorities.getAuthorities(dbUser);
  }

  /**
   * Returns the password used to authenticate the user.
   *
   * @return the password
   */
  @Override
  public String getPassword() {
    // The password is null when the user has no platform credentials.
    String password = null;
    final PlatformCredentials platformCredentials = dbUser.getPlatformCredentials();
    if (platformCredentials != null) {
      password = platformCredentials.getPassword();
    }
    return password;
  }

  /**
   * Get the email address.
   *
   * @return The email address.
   */
  @Override
  public String getEmail() {
    return dbUser.getEmail();
  }

  /**
   * Get the organization id of the user.
   *
   * @return The organization id.
   */
  @Override
  public String getOrganizationId() {
    // The user must have an organization; this call dereferences it without a check.
    return dbUser.getOrganization().getOrganizationId();
  }

  /**
   * Get the flag that indicates whether this user is logged in using the OAuth2 provider.
   *
   * @return <code>true</code> if the logged user comes from the OAuth2 provider.
   *     <code>false</code> if it comes from the internal database.
   */
  public boolean isOauthLogin() {
    return this.oauthLogin;
  }

  /**
   * Check if the legacy password check should be tried for this account.
   *
   * @return <code>true</code> if the legacy password check should be tried.
   */
  public boolean usesLegacyPassword() {
    // The result is false when the user has no platform credentials.
    boolean tryLegacyPassword = false;
    if (dbUser.getPlatformCredentials() != null) {
      tryLegacyPassword = dbUser.getPlatformCredentials().isTryLegacyPassword();
    }
    return tryLegacyPassword;
  }

  @Override
  public String toString() {
    // The text includes dbUser's own toString output as it is.
    return "FeedbackUserPrincipal(dbUser=" + dbUser + ", isOauthLogin=" + isOauthLogin() + ")";
  }
}
