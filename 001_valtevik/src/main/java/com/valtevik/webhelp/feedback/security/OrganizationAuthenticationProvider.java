package com.valtevik.webhelp.feedback.security;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationAuthenticationToken;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetailsService;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.user.UserService;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * An {@link AuthenticationProvider} implementation that retrieves user details 
 * from a {@link OrganizationUserDetailsService} and uses a {@link PasswordEncoder} 
 * to verify the user credentials.
 * 
 */
public class OrganizationAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

  /** Exception message when credentials fail for authentication */
  private static final String BAD_CREDENTIALS_MESSAGE = "Bad credentials";

  /** Message key for credentials failed exception. */
  private static final String BAD_CREDENTIALS_MESSAGE_KEY = "AbstractUserDetailsAuthenticationProvider.badCredentials";

  /**
   * Encoder used to match the credentials of users that still have a legacy password.
   */
  private PasswordEncoder legacyPasswordEncoder;
  
  
  /**
   * Password encoder for checking/upgrading passwords.
   */
  private PasswordEncoder passwordEncoder;
  
  /**
   * User service. 
   */
  private UserService userService;
  
  /**
   * User details retriever.
   */
  private OrganizationUserDetailsService organizationUserDetailsService;
  
  /**
   * Plain text that is encoded to obtain the dummy password.
   */
  private static final String USER_NOT_FOUND_PASSWORD = "userNotFoundPassword";
  
  /**
   * Encoded dummy password, matched against when the user is not found.
   */
  private volatile String dummyPassword; 
  
  /**
   * {@inheritDoc}
   * 
   * This implementation of this method is required to validate the password.
   * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#additionalAuthenticationChecks(org.springframework.security.core.userdetails.UserDetails, org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
   */
  @Override
  protected void additionalAuthenticationChecks(UserDetails userDetails,
      UsernamePasswordAuthenticationToken authentication) {
    // Rejected here because toString is called on the credentials below.
    if (authentication.getCredentials() == null) {
      logger.debug("Authentication failed: no credentials provided");

      throw new BadCredentialsException(messages.getMessage(
          BAD_CREDENTIALS_MESSAGE_KEY,
          BAD_CREDENTIALS_MESSAGE));
    }

    String presentedPassword = authentication.getCredentials().toString();
    // The cast requires the user details service to return FeedbackUserPrincipal instances;
    // anything else throws ClassCastException.
    FeedbackUserPrincipal feedbackUp = (FeedbackUserPrincipal)userDetails;
    // Legacy users are checked with the legacy encoder only. A successful match immediately
    // re-hashes the password, so the next login takes the other branch.
    if (feedbackUp.hasLegacyPassword()) {
      String keyVal = feedbackUp.getPassword();
      if (!legacyPasswordEncoder.matches(presentedPassword, keyVal)) {
        logger.debug("Authentication failed: password does not match stored value");

        throw new BadCredentialsException(messages.getMessage(
            BAD_CREDENTIALS_MESSAGE_KEY,
            BAD_CREDENTIALS_MESSAGE));
      } else {
        // User still uses the legacy password. Re-write password to database.
        upgradeLegacyPassword(feedbackUp.getOrganizationId(), feedbackUp.getEmail(), presentedPassword);
      }
    } else {
      // Each failure branch throws the same message, so the caller cannot tell which check failed.
      if (!passwordEncoder.matches(presentedPassword, userDetails.getPassword())) {
        logger.debug("Authentication failed: password does not match stored value");

        throw new BadCredentialsException(messages.getMessage(
            BAD_CREDENTIALS_MESSAGE_KEY,
            BAD_CREDENTIALS_MESSAGE));
      }
    }
  }
  

  /**
   * Re-writes the password to the database, hashed with the current password encoder.
   * 
   * @param orgId Organization ID.
   * @param email Useremail.
   * @param presentedPassword Password.
   */
  private void upgradeLegacyPassword(String orgId, String email, String presentedPassword) {
    // Just re-write the password so that it is hashed again with the new password encoder.
    com.valtevik.feedback.database.entities.User u 
      = userService.getUserByEmail(email, orgId);

    // Both the cleared legacy flag and the new hash are set before a single update, so they are
    // stored together.
    String encodedPassword = passwordEncoder.encode(presentedPassword);
    u.getPlatformCredentials().setTryLegacyPassword(false);
    u.getPlatformCredentials().setPassword(encodedPassword);
    
    userService.saveUser(u);
  }


  /**
   * {@inheritDoc}
   * 
   * This implementation simply calls
   * {@link OrganizationUserDetailsService#loadUser(String, String)}.
   */
  @Override
  protected final UserDetails retrieveUser(String organizationId3, UsernamePasswordAuthenticationToken auth)
      throws AuthenticationException {
    // Prepared before the lookup so the dummy hash exists whenever the not-found path needs it.
    prepareDummyPassword();
    
    try {
      // Thrown inside the try so the catch below rethrows it unchanged instead of wrapping it.
      if (!(auth instanceof OrganizationAuthenticationToken)) {
        throw new InternalAuthenticationServiceException("Not supported authentication token: " +
            auth.getClass()
            + ". Only OrganizationAuthenticationToken is allowed.");
      }
      
      OrganizationAuthenticationToken organizationAuthenticationToken = 
          (OrganizationAuthenticationToken) auth;
      
      // Try to retrieve details of the specific user within the specific organization.
      OrganizationUserDetails loadedUser = 
          organizationUserDetailsService.loadUserByOrganizationAndEmail(
              organizationAuthenticationToken.getOrganizationId(), 
              organizationAuthenticationToken.getEmail());
      
      if (loadedUser == null) {
        throw new InternalAuthenticationServiceException(
            "UserDetailsService returned null, which is an interface contract violation");
      }
      return loadedUser;
    } catch (UsernameNotFoundException ex) {
      matchDummyPassword(auth);
      throw ex;
    } catch (InternalAuthenticationServiceException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new InternalAuthenticationServiceException(ex.getMessage(), ex);
    }
  }
  
  /**
   * Encodes the dummy password, if not already done. It is matched against
   * when the user could not be found.
   */
  private void prepareDummyPassword() {
    // volatile makes a hash computed by one thread visible to the others. Setting the field
    // through setDummyPassword skips this encoding.
    if (dummyPassword == null) {
      dummyPassword = passwordEncoder.encode(USER_NOT_FOUND_PASSWORD);
    }
  }

  /**
   * If we could not find the user, run the password through the encoder anyway.
   * This is so it the code is executed in roughly the same time as if password
   * matching is performed.
   * 
   * @param credentials The credentials that were presented by the user.
   */
  private void matchDummyPassword(UsernamePasswordAuthenticationToken credentials) {
    // Without credentials there is nothing to match, so this step is skipped.
    if (credentials.getCredentials() != null) {
      String presentedPassword = credentials.getCredentials().toString();
      passwordEncoder.matches(presentedPassword, dummyPassword);
    }
  }
  

  /**
   * Sets the PasswordEncoder instance used to validate legacy passwords.
   * 
   * @param legacyPasswordEncoder the legacyPasswordEncoder to set
   */
  public void setLegacyPasswordEncoder(PasswordEncoder legacyPasswordEncoder) {
    this.legacyPasswordEncoder = legacyPasswordEncoder;
  }

  /**
   * Sets the PasswordEncoder instance to be used to encode and validate passwords.
   * 
   * @param passwordEncoder the passwordEncoder to set
   */
  public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
    this.passwordEncoder = passwordEncoder;
  }
  
  /**
   * @param userService the userService to set
   */
  public void setUserService(UserService userService) {
    this.userService = userService;
  }


  /**
   * Sets the User Details Service implementation to use.
   * 
   * @param organizationUserDetailsService the organizationUserDetailsService to set
   */
  public void setOrganizationUserDetailsService(OrganizationUserDetailsService organizationUserDetailsService) {
    this.organizationUserDetailsService = organizationUserDetailsService;
  }

  /**
   * Sets the encoded dummy password.
   * 
   * @param encodedPassword Encoded password.
   */
  public void setDummyPassword(String encodedPassword) {
    this.dummyPassword = encodedPassword;
  }
}
