/*
 * Resolves the signed-in user from Spring Security's context: the principal, a
 * FeedbackUserPrincipal holding an email and an organization id, is read from the current
 * Authentication and looked up through UserService. The lookups build on each other:
 * getCurrentUser calls findAuthenticatedUser, which calls findCurrentUser with anonymous users
 * excluded. refreshAuthentication and setAuthenticatedUser write a new
 * UsernamePasswordAuthenticationToken back into the context, so later lookups in the same thread
 * see the new principal or authorities. Methods that read the principal need an existing
 * authentication whose principal is a FeedbackUserPrincipal.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedAccessException;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;

import java.security.Principal;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Current user helper service.
 */
@Service
public class CurrentUserService implements CurrentUserProvider {
  
  @Autowired
  private UserService userService;
  
  @Autowired
  private UserDTOConverter userDTOConverter;
  
  @Override
  public Optional<User> findCurrentUser(boolean excludeAnonymousUser) {
    FeedbackUserPrincipal registrationPrincipal = getRegistrationPrincipal();
    // With excludeAnonymousUser false the filter keeps any match; with true, a user whose
    // application role is ROLE_ANONYMOUS gives an empty Optional, so the anonymous account never
    // counts as authenticated.
    return userService.findUserByEmail(registrationPrincipal.getEmail(), registrationPrincipal.getOrganizationId())
        .filter(user -> !excludeAnonymousUser || !isAnonymousUser(user));
  }
  
  @Override
  public Optional<User> findAuthenticatedUser() {
    return findCurrentUser(true);
  }

  /**
   * Get the <b>FeedbackUserPrincipal</b> from security context
   * 
   * @return the principal of the currently authenticated user.
   */
  private FeedbackUserPrincipal getRegistrationPrincipal() {
    // Throws ClassCastException if the principal is of another type, and NullPointerException if
    // no authentication is set.
    return (FeedbackUserPrincipal)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
  }

  @Override
  public User getCurrentUser() {
    // An empty lookup, including a principal that resolves to the anonymous account, becomes
    // UnauthorizedAccessException with USER_SESSION_EXPIRED.
    return  findAuthenticatedUser().orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.USER_SESSION_EXPIRED));
  }
  
  public UserInfoDTO getCurrentUserDTO() {
    // orElse evaluates its argument first, so the anonymous account is loaded on every call, even
    // when an authenticated user is found.
    User user = findAuthenticatedUser().orElse(getAnonymousUser());
    
    // The OAuth-login flag comes from the principal, not from the user resolved above.
    return userDTOConverter.convertToUserDTO(user, getRegistrationPrincipal().isOauthLogin());
  }
  
  @Override
  public User getAnonymousUser() {
    return userService.getUserByEmail(UserConstants.anonymousEmail, UserConstants.internalOrganization);
  }
  
  @Override
  public boolean isAnonymous() {
    return getRegistrationPrincipal().isOauthLogin();
  }

  @Override
  public void refreshAuthentication(User updatedUser) {
    // Principal and credentials are kept from the existing authentication and only the authorities
    // are recomputed from updatedUser, so a changed role takes effect without a new login.
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    List<? extends GrantedAuthority> updatedAuthorities = new UserRoleAuthorities().getAuthorities(updatedUser);
    
    // Create a new Authentication object with the updated authorities
    Authentication newAuthentication = new UsernamePasswordAuthenticationToken(
        authentication.getPrincipal(),
        authentication.getCredentials(),
        updatedAuthorities
    );
    
    // Set the new Authentication in the SecurityContext
    SecurityContextHolder.getContext().setAuthentication(newAuthentication);
  }
  
  public void setAuthenticatedUser(User currentUser) {
    List<? extends GrantedAuthority> userAuthorities = new UserRoleAuthorities().getAuthorities(currentUser);
    FeedbackUserPrincipal userPrincipal = new FeedbackUserPrincipal(currentUser, false);

    // The stored password from getPlatformCredentials becomes the credentials, so that object must
    // be non-null.
    Authentication updatedAuthorization = new UsernamePasswordAuthenticationToken(
        userPrincipal,
        currentUser.getPlatformCredentials().getPassword(),
        userAuthorities);

    SecurityContextHolder.getContext().setAuthentication(updatedAuthorization);
  }
  
  /**
   * @param user The user to be tested.
   * @return <code>true</code> if the user is missing or has the <i>anonymous role</i>
   */
  private static boolean isAnonymousUser(User user) {
    return user == null
        || "ROLE_ANONYMOUS".equals(user.getUserDetails().getApplicationRole());
  }
  
  public Optional<User> findUserByPrincipal(Principal principal) {
    Optional<User> user = Optional.empty();
    
    // Accepts either a FeedbackUserPrincipal directly or an AbstractAuthenticationToken wrapping
    // one; any other Principal, or null, leaves the result empty, and anonymous-role users are
    // filtered out in both branches.
    if(principal instanceof FeedbackUserPrincipal) {
      user = userService.findUserByEmail(
          ((FeedbackUserPrincipal)principal).getEmail(), 
          ((FeedbackUserPrincipal)principal).getOrganizationId())
          .filter(userFound -> !isAnonymousUser(userFound));
    }
    
    if(principal instanceof AbstractAuthenticationToken && (((AbstractAuthenticationToken)principal).getPrincipal()) instanceof FeedbackUserPrincipal) {
      FeedbackUserPrincipal feedbackUserPrincipal = (FeedbackUserPrincipal)((AbstractAuthenticationToken)principal).getPrincipal();      
      user = userService.findUserByEmail(
          feedbackUserPrincipal.getEmail(), 
          feedbackUserPrincipal.getOrganizationId())
          .filter(userFound -> !isAnonymousUser(userFound));
    }
    
    return user;
  }
}
