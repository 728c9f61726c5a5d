package com.valtevik.webhelp.feedback.registration;

import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.ldap.LdapUserPrincipal;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetails;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetailsService;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * UserDetailsService implementation for the Feedback component.
 *
 */
@Service
public class FeedbackUserDetailsService implements OrganizationUserDetailsService {
  /**
   * Service used to perform user operations.
   */
  private UserServiceImpl userService;

  /**
   * JWT service.
   */
  private TokenManager jwtService;
  
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(FeedbackUserDetailsService.class);
  
  /**
   * The checker used to verify if the confirmation token has expired.
   */
  private DateUtils expirationChecker;
  
  /**
   * LDAP properties, when using LDAP authentication.
   */
  private LdapProperties ldapProperties;
  
  /**
   * Creates a new instance 
   * 
   * @param userService User service used to retrieve user details from the DB.
   * @param jwtService User JWT service.
   * @param ldapProperties Properties for LDAP authentication
   * @param expirationChecker Verifies if the confirmation token has expired.
   */
  public FeedbackUserDetailsService(UserServiceImpl userService, TokenManager jwtService,
      LdapProperties ldapProperties,
      DateUtils expirationChecker) {
    super();
    
    this.userService = userService;
    this.jwtService = jwtService;
    this.ldapProperties = ldapProperties;
    this.expirationChecker = expirationChecker;
  }
  
  @Override
  public OrganizationUserDetails loadUserByOrganizationAndEmail(String organizationId, String email)
      throws UsernameNotFoundException {
    email = email.toLowerCase(Locale.ENGLISH);
    
    User foundUser = null;
    try {
      foundUser = userService.getUserByEmail(email, organizationId);
    } catch (EntityNotFoundException e) {
      throw new UsernameNotFoundException(email, e);
    }

    PlatformCredentials platformCredentials = foundUser.getPlatformCredentials();
    if (platformCredentials != null && "created".equals(platformCredentials.getStatus())) {
      // Check when the registration was created.
      Timestamp registrationDate = platformCredentials.getRegistrationDate();
      long confirmationTime = registrationDate.getTime();
      boolean expired = expirationChecker.isExpired(confirmationTime);

      if(expired) {
        userService.deleteUser(foundUser);
        throw new UsernameNotFoundException(email);
      }
      
      // Also prepare a token to resend the confirmation mail
      String jwtToken = null;
      try {
        TokenInfo tokenInfo = new TokenInfoBuilder()
            .withClaim(TokenClaim.USER_EMAIL, email)
            .withClaim(TokenClaim.ORGANIZATION, organizationId)
            .build();
        jwtToken = jwtService.encodeToken(tokenInfo);
      } catch (TokenGenerationException ex) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(ex.getMessage(), ex);
        }
      }
      
      throw new ExternalAuthenticationException("Email was not confirmed: " + email, jwtToken);
    }
    
    return new FeedbackUserPrincipal(foundUser, false);
  }

  @Override
  @Transactional
  public OrganizationUserDetails loadUserDetails(DirContextOperations ctx, String organizationId,
      String username) {
    LdapUserPrincipal ldapUserInfo = new LdapUserPrincipal(username, ctx, ldapProperties);
    String uid = ldapUserInfo.getUsername();
    String email = Optional.ofNullable(ldapUserInfo.getEmail()).orElseThrow(() -> new LdapEmailMissingException()).toLowerCase(Locale.ENGLISH);
    User user;
    if(userService.userExists(email, organizationId)) {
      user = userService.getUserByEmail(email, organizationId);
      if(user.getLdapCredentials() == null) {
        userService.addLdapCredentials(user, uid);
      }
    } else {
      String name = Optional.ofNullable(ldapUserInfo.getName()).orElse(uid);
      user = userService.createUserWithLdap(organizationId, email, name, uid);
    }
    
    return new FeedbackUserPrincipal(user, false);
  }

}
