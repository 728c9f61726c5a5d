package com.valtevik.webhelp.feedback.registration;

import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.security.authserver.FeedbackJwtAccessTokenConverter;
import com.valtevik.webhelp.feedback.security.userdetails.OrganizationAuthenticationToken;
import com.valtevik.webhelp.feedback.security.userdetails.OrganizationUserDetailsService;
import com.valtevik.webhelp.feedback.security.userdetails.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.ldap.LdapUserPrincipal;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.UserService;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Optional;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * Implementation of {@link OrganizationUserDetailsService} which is used to handle Spring security's
 * callbacks.
 */
public class RegistrationUserDetailsService implements OrganizationUserDetailsService {
  /**
   * Service with user info.
   */
  private UserService userService;

  /**
   * The token service.
   */
  private TokenService tokenService;

  /**
   * The LDAP configuration.
   */
  private LdapProperties ldapProperties;

  /**
   * Logger for logging from current class.
   */
  private static final Logger logger =
      LoggerFactory.getLogger(RegistrationUserDetailsService.class);

  /**
   * Used to check if the email confirmation was expired.
   */
  private DateUtils expirationChecker;

  /**
   * Helps to decode JWT tokens.
   */
  private FeedbackJwtAccessTokenConverter tokenDecoder;

  /**
   * Constructor.
   * 
   * @param userService          The user service.
   * @param tokenDecoder         Helps to decode JWT tokens.
   * @param tokenService         The token service.
   * @param ldapProperties       The LDAP configuration.
   * @param expirationChecker    Used to check if the email confirmation was expired.
   */
  public RegistrationUserDetailsService(final UserService userService,
      final FeedbackJwtAccessTokenConverter tokenDecoder, final TokenService tokenService,
      LdapProperties ldapProperties, DateUtils expirationChecker) {
    this.userService = userService;
    this.tokenDecoder = tokenDecoder;
    this.tokenService = tokenService;
    this.ldapProperties = ldapProperties;
    this.expirationChecker = expirationChecker;
  }

  @Override
  public OrganizationUserDetails loadUser(final String organization, final String username)
      throws UsernameNotFoundException {
    String confirmEmailToken = null;
    User user;
    try {
      user = this.userService.findUser(username, organization);
    } catch (EntityNotFoundException e) {
      throw new UsernameNotFoundException(username, e);
    }


    PlatformCredentials feedbackCredentials = user.getPlatformCredentials();

    if (feedbackCredentials != null
        && "created".equals(feedbackCredentials.getStatus())) {
      final Timestamp creationTimestamp = feedbackCredentials.getRegistrationDate();

      // Email confirmation required.
      if (expirationChecker.isRegistrationExpired(creationTimestamp.getTime())) {
        // the user didn't confirm the email before the expiration time.
        // Delete user and end registration.
        this.userService.deleteUser(user);

        throw new UsernameNotFoundException(username);
      } else {
        // Edge case when he registered but didn't confirm his email.
        try {
          TokenInfo tokenInfo = new TokenInfoBuilder()
              .withClaim(ClaimName.USER_EMAIL, username)
              .withClaim(ClaimName.ORGANIZATION, organization)
              .build();
          confirmEmailToken = tokenService.encodeToken(tokenInfo);
        } catch (TokenEncodingException tee) {
          if (logger.isDebugEnabled()) {
            logger.debug(tee.getMessage(), tee);
          }
        }
        throw new LoginFailureException("Email was not confirmed: " + username, confirmEmailToken);
      }
    } else {
      return new FeedbackUserPrincipal(user, false);
    }
  }

  @Override
  public UserDetails loadUserDetails(PreAuthenticatedAuthenticationToken authentication) {
    Object principal = authentication.getPrincipal();
    if (principal instanceof OrganizationAuthenticationToken) {
      return loadUser(((OrganizationAuthenticationToken) principal).getOrganizationId(),
          ((OrganizationAuthenticationToken) principal).getUsername());
    } else if (principal instanceof String) {
      String tokenValue = (String) principal;
      Map<String, ?> map = tokenDecoder.decode(tokenValue);

      Object username = map.get("user_name");
      Object organizationId = map.get("organizationId");
      
      if (organizationId != null && username != null) {
        return loadUser(String.valueOf(organizationId), String.valueOf(username));
      } 
    }
    throw new UsernameNotFoundException("Cannot extract user info!");
  }

  @Override
  @Transactional
  public OrganizationUserDetails loadLdapUser(DirContextOperations user,
      String organizationId, String username) {
    LdapUserPrincipal principal = new LdapUserPrincipal(username, user, ldapProperties);
    String actualUsername = principal.getUsername();

    String email = Optional.ofNullable(principal.getEmail()).orElseThrow(LdapEmailMissingException::new);
    
    User connectedUser;
    if (userService.userExists(email, organizationId)) {
      // The user with the same email address already exists in this organization.
      connectedUser = userService.findUser(email, organizationId);
      
      if (connectedUser.getLdapCredentials() == null) {
        // First login with LDAP credentials for an already existing user.
        userService.updateLdapCredentials(connectedUser, actualUsername);
      }
    } else {
      // Check if the user has a name and if not, just use the username.
      String userName = Optional.ofNullable(principal.getName()).orElse(actualUsername);
      connectedUser = userService.createLdapUser(organizationId, email,
          userName, actualUsername);
    }

    return new FeedbackUserPrincipal(connectedUser, false);
  }
}
