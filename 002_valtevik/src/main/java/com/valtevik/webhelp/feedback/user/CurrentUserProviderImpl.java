/*
 * Resolves the user behind the current request from the Spring Security context. The stored
 * principal is cast to FeedbackUserPrincipal, and its email and organization id are looked up
 * through UserServiceImpl. Lookups can drop users whose application role is ROLE_ANONYMOUS.
 * getCurrentUser turns an empty result into UnauthorizedAccessException, while getCurrentUserInfo
 * falls back to the anonymous account. authenticate installs a new token for a user;
 * refreshAuthentication replaces only the authorities, keeping the principal and credentials, so
 * role changes apply within the same session.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedAccessException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;

import java.security.Principal;
import java.util.Collection;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Service for managing current authentication session ( authenticate, get logged in user etc. )
 *
 */
@Service
public class CurrentUserProviderImpl implements CurrentUserProvider {

  /**
   * User service.
   */
  @Autowired
  private UserServiceImpl userService;

  /**
   * The converter for the user DTO.
   */
  @Autowired
  private UserDTOConverter userDtoConverter;
  
  @Override
  public Optional<User> findCurrentUser(boolean excludeAnonymous) {
    // Requires an authentication in the context whose principal is a FeedbackUserPrincipal;
    // otherwise the call or cast in getCurrentPrincipal fails with an exception instead of
    // yielding an empty result.
    FeedbackUserPrincipal userPrincipal = this.getCurrentPrincipal();
    // With excludeAnonymous false, any user found for the email and organization passes; with
    // true, a user holding ROLE_ANONYMOUS yields an empty Optional.
    return userService
        .findUserByEmail(userPrincipal.getEmail(), userPrincipal.getOrganizationId())
        .filter(user -> !excludeAnonymous || ! CurrentUserProviderImpl.isAnonymous(user));
  }
  
  @Override
  public Optional<User> findAuthenticatedUser() {
    return findCurrentUser(true);
  }

  private FeedbackUserPrincipal getCurrentPrincipal() {
    return (FeedbackUserPrincipal) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
  }
  
  /**
   * Get the current logged in user
   */
  @Override
  public User getCurrentUser() {
    return findAuthenticatedUser().orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.USER_SESSION_EXPIRED));
  }
  
  /**
   * Get the current logged in user as a DTO
   */
  public UserInfoDTO getCurrentUserInfo() {
    // orElse evaluates its argument eagerly, so the anonymous account is fetched even when an
    // authenticated user exists.
    User findCurrentUser = findAuthenticatedUser().orElse(getAnonymousUser()); 
    
    // The OAuth flag comes from the session principal, not from the stored user.
    return userDtoConverter.convertToUserDTO(findCurrentUser, getCurrentPrincipal().isOauthLogin() );
  }
  
  /**
   * Get the anonymous user.
   * 
   * @return The anonymous user.
   */
  @Override
  public User getAnonymousUser() {
    return userService.getUserByEmail("anonymous@anonymous.com", "com.valtevik.feedback:internal");
  }

  @Override
  public boolean isOauthLogin() {
    return getCurrentPrincipal().isOauthLogin();
  }
  
  @Override
  public void refreshAuthentication(User savedUser) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    
    // Authorities are recomputed from the saved user's roles. For example, after recovering an
    // account, the updated role replaces the ones granted at login.
    Collection<? extends GrantedAuthority> newUserAuthorities = new UserRoleAuthorities().getAuthorities(savedUser);
    UsernamePasswordAuthenticationToken newAuthentication =
          new UsernamePasswordAuthenticationToken(authentication.getPrincipal(),
              authentication.getCredentials(),
              newUserAuthorities);

    SecurityContextHolder.getContext().setAuthentication(newAuthentication);
  }

  /**
   * Create authentication for given user.
   * 
   * @param user - The user.
   */
  public void authenticate(User user) {
    Collection<? extends GrantedAuthority> userAuthorities = new UserRoleAuthorities().getAuthorities(user);
    FeedbackUserPrincipal currentPrincipal = new FeedbackUserPrincipal(user, false);
    
    // The token carries the user's stored password as credentials, which refreshAuthentication
    // later copies unchanged.
    UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(
        currentPrincipal,
        user.getPlatformCredentials().getPassword(),
        userAuthorities);

    SecurityContextHolder.getContext().setAuthentication(authToken);
  }


  private static boolean isAnonymous(User user) {
    // A null user counts as anonymous, so the filters above also reject it.
    boolean anonymous = true;
    if(user != null) {
      anonymous = "ROLE_ANONYMOUS".equals(user.getUserDetails().getApplicationRole());
    }
    return anonymous;
  }

  /**
   * Get the user for the given principal.
   * 
   * @param principal - tha authentication principal. 
   * @return The user for the given principal.
   */
  public Optional<User> findUserByPrincipal(Principal principal) {
    // Stays empty for any principal type other than the two handled below.
    Optional<User> user = Optional.empty();
    if(principal instanceof FeedbackUserPrincipal) {
      user = userService
          .findUserByEmail(
              ((FeedbackUserPrincipal)principal).getEmail(),
              ((FeedbackUserPrincipal)principal).getOrganizationId())
          .filter(us -> ! CurrentUserProviderImpl.isAnonymous(us));
    }
    // Covers principals wrapped in a token, as Spring passes them to controller methods. If both
    // checks match, this lookup's result replaces the first.
    if(principal instanceof AbstractAuthenticationToken 
        && ((AbstractAuthenticationToken)principal).getPrincipal() instanceof FeedbackUserPrincipal) {
      FeedbackUserPrincipal principal2 = 
          (FeedbackUserPrincipal) ((AbstractAuthenticationToken)principal).getPrincipal();
      user = userService
        .findUserByEmail(
          principal2.getEmail(),
          principal2.getOrganizationId())
       .filter(us -> ! CurrentUserProviderImpl.isAnonymous(us));
    }
    return user;
  }
}
