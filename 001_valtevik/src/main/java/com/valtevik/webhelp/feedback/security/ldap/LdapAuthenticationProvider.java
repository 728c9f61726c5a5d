/*
 * Authenticates organization login tokens against LDAP. It checks that the token has a non-empty
 * organization ID and username, and binds through the injected LdapAuthenticator. It then asks the
 * LdapUserLookup to build the organization user from the returned entry and those two values. LDAP
 * library errors are translated into Spring Security authentication exceptions.
 */
package com.valtevik.webhelp.feedback.security.ldap;

import com.valtevik.webhelp.feedback.security.organization.OrganizationAuthentication;
import com.valtevik.webhelp.feedback.security.organization.OrganizationAuthenticationToken;
import com.valtevik.webhelp.feedback.security.organization.OrganizationUserDetails;

import java.util.Objects;
import java.util.Optional;

import org.springframework.ldap.NamingException;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.ppolicy.PasswordPolicyException;
import org.springframework.util.Assert;

/**
 * An {@link AuthenticationProvider} implementation that authenticates the
 * organization users with the information obtained from the LDAP server. 
 * 
 */
public class LdapAuthenticationProvider implements AuthenticationProvider {
  /**
   * Creates the {@link OrganizationUserDetails} for a user authenticated against the LDAP server.
   */
  private LdapUserLookup userAuthenticator;

  /**
   * The {@link LdapAuthenticator} to use.
   */
  private LdapAuthenticator ldapAuthenticator;
  
  /**
   * Create the LdapAuthenticationProvider with required data for authenticating against the LDAP server.
   * @param userAuthenticator Handles the extraction of user information and GrantedAuthority objects.
   * @param authenticator The LdapAuthenticator to use
   */
  public LdapAuthenticationProvider(LdapUserLookup userAuthenticator, LdapAuthenticator authenticator) {
    this.userAuthenticator = userAuthenticator;
    this.ldapAuthenticator = authenticator;
  }

  @Override
  public Authentication authenticate(Authentication authentication) throws AuthenticationException {
    // Any other token type fails with IllegalArgumentException rather than an
    // AuthenticationException; supports keeps the manager from routing other types here.
    Assert.isInstanceOf(OrganizationAuthenticationToken.class, authentication,
        () -> "Only OrganizationAuthenticationToken is supported. Received: " + authentication.getClass());

    OrganizationAuthenticationToken organizationToken = (OrganizationAuthenticationToken) authentication;

    // These checks run before any LDAP call, so a null or empty organization ID or username is
    // rejected with BadCredentialsException without contacting the server. The organization ID is
    // checked first.
    String organizationId = Optional.ofNullable(organizationToken.getOrganizationId())
        .filter(Objects::nonNull)
        .filter(orgId -> !orgId.isEmpty())
        .orElseThrow(() -> new BadCredentialsException("Empty organization ID."));
    
    String username = Optional.ofNullable(organizationToken.getUsername())
        .filter(Objects::nonNull)
        .filter(user -> !user.isEmpty())
        .orElseThrow(() -> new BadCredentialsException("Empty username or email."));

    // The user lookup below runs only if this LDAP authentication succeeds, because any failure
    // throws first.
    DirContextOperations userData = ldapAuthenticate(organizationToken);

    return buildAuthentication(
        organizationToken,
        userAuthenticator.loadUser(userData, organizationId, username));
  }

  private Authentication buildAuthentication(OrganizationAuthenticationToken token, OrganizationUserDetails user) {
    // The credentials stored in the result are the password from the request token, not anything
    // read from LDAP.
    return new OrganizationAuthentication(user, token.getPassword(), user.getAuthorities());
  }

  protected DirContextOperations ldapAuthenticate(UsernamePasswordAuthenticationToken authentication) {
    try {
      return this.ldapAuthenticator.authenticate(authentication);
    } catch (PasswordPolicyException ex) {
      // A password-policy rejection is reported as LockedException, keeping its message and cause.
      throw new LockedException(ex.getMessage(), ex);
    } catch (UsernameNotFoundException ex) {
      // An unknown user gets a generic message, and the original exception is not attached as
      // cause.
      throw new BadCredentialsException("Bad credentials");
    } catch (NamingException ex) {
      // Directory or connection errors become an internal service failure rather than bad
      // credentials.
      throw new InternalAuthenticationServiceException(ex.getMessage(), ex);
    }
  }

  @Override
  public boolean supports(Class<?> authentication) {
    // This also returns true for subclasses, which the cast in authenticate accepts.
    return OrganizationAuthenticationToken.class.isAssignableFrom(authentication);
  }
}
