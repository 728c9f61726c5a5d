/*
 * Authenticates organization login tokens against LDAP. authenticate first requires a non-empty
 * organization ID and email, then binds through the LdapAuthenticator. It passes the returned
 * directory entry, with those two values, to the LdapUserDetailsLoader and wraps the loaded
 * details in a success token. authenticateLdap turns LDAP failures into Spring Security
 * authentication exceptions, and supports limits this provider to OrganizationAuthenticationToken
 * and its subclasses.
 */
package com.valtevik.webhelp.feedback.security.ldap;

import com.valtevik.webhelp.feedback.security.orgform.OrganizationAuthenticationToken;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationSuccessfulAuthenticationToken;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;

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
 * {@link AuthenticationProvider} implementation using organization ID, email and password.
 * 
 * This class is very similar to {@link AbstractLdapAuthenticationProvider}, with few major changes:
 * <ul>
 * <li>uses {@link OrganizationAuthenticationToken}.</li>
 * </ul>
 * 
 */
public class LdapAuthenticationProvider implements AuthenticationProvider {
	/**
	 * Turns the directory entry plus organization ID and email into the application's user
	 * details; LdapSecurityConfigurer passes its OrganizationUserDetailsService here.
	 */
	private LdapUserDetailsLoader userDetailsLoader;
	private LdapAuthenticator authenticator;

	public LdapAuthenticationProvider(LdapUserDetailsLoader userDetailsLoader, LdapAuthenticator authenticator) {
		this.userDetailsLoader = userDetailsLoader;
		this.authenticator = authenticator;
	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// Any other token type fails with IllegalArgumentException; the message supplier runs only
		// on failure.
		Assert.isInstanceOf(
			OrganizationAuthenticationToken.class,
			authentication,
			() -> "Only OrganizationAuthenticationToken is supported. Received: " + authentication.getClass()
		);

		OrganizationAuthenticationToken authenticationToken = (OrganizationAuthenticationToken) authentication;
		// A null or empty organization ID is rejected with BadCredentialsException before LDAP is
		// contacted; a blank value such as " " passes, since only isEmpty is checked.
		String organizationId = Optional.ofNullable(authenticationToken.getOrganizationId())
				.filter(Objects::nonNull)
				.filter(s -> !s.isEmpty())
				.orElseThrow(() -> new BadCredentialsException("Empty organization ID."));
	    // Same rule as the organization ID: null or "" ends the attempt as bad credentials without
	    // an LDAP call.
	    String email = Optional.ofNullable(authenticationToken.getEmail())
	        .filter(Objects::nonNull)
	        .filter(s -> !s.isEmpty())
	        .orElseThrow(() -> new BadCredentialsException("Empty username or email."));
	    
		// The bind happens only after both checks pass; a failed bind leaves through one of the
		// translated exceptions, so the loader is never reached.
		DirContextOperations ldapData = authenticateLdap(authenticationToken);
		return createAuthentication(
			authenticationToken, 
			userDetailsLoader.loadUserDetails(ldapData, organizationId, email)
		);
	}

	private Authentication createAuthentication(
		OrganizationAuthenticationToken authenticationToken,
		OrganizationUserDetails user
	) {
		// The success token keeps the submitted password as its credentials and takes its
		// authorities from the loaded user, not from LDAP.
		return new OrganizationSuccessfulAuthenticationToken(
			user,
			authenticationToken.getPassword(),
			user.getAuthorities()
		);
	}

	/**
	 * Authenticates against LDAP, translating the LDAP errors into authentication exceptions.
	 * 
	 * @param authenticationToken the credentials used for login.
	 * @return user information from LDAP.
	 */
	protected DirContextOperations authenticateLdap(UsernamePasswordAuthenticationToken authenticationToken) {
		try {
			return authenticator.authenticate(authenticationToken);
		} catch (PasswordPolicyException ex) {
			// Password policy errors become LockedException, keeping the message and cause.
			throw new LockedException(ex.getMessage(), ex);
		} catch (UsernameNotFoundException notFound) {
			// An unknown user is reported with the same generic message as a wrong password, and
			// the original cause is dropped.
			throw new BadCredentialsException("Bad credentials");
		} catch (NamingException ldapAccessFailure) {
			// Spring LDAP's NamingException signals a directory access problem, so it is reported
			// as an internal service failure rather than a credential rejection.
			throw new InternalAuthenticationServiceException(ldapAccessFailure.getMessage(), ldapAccessFailure);
		}
	}
	
	@Override
	public boolean supports(Class<?> authentication) {
		// isAssignableFrom also accepts subclasses of OrganizationAuthenticationToken.
		return OrganizationAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
