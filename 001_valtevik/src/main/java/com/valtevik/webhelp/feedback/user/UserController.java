/*
 * Exposes the user account REST endpoints: profile and password updates, soft deletion and
 * recovery, the forgot and reset password email flow, and site community listings for moderators.
 * Endpoints acting on the caller resolve the user through CurrentUserProvider and persist changes
 * with UserService, converting results to UserInfoDTO with UserDTOConverter. Access is enforced
 * with @PreAuthorize expressions on organization, application or site roles; the two endpoints
 * under /users carry none and depend on a captcha or a decoded token instead. Deletion and
 * recovery form a pair: one sets ROLE_ACCOUNT_DELETED and a deletion date, the other clears them
 * and refreshes the session's authorities.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.CannotRegisterUserException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.ResetPasswordTokenInvalidException;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedRequestException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventDispatcher;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.recaptcha.InvalidRecaptchaException;
import com.valtevik.webhelp.feedback.recaptcha.RecaptchaValidator;
import com.valtevik.webhelp.feedback.security.LogoutHandler;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.site.TransferOwnershipServiceImpl;
import com.valtevik.webhelp.feedback.subscription.SubscriptionService;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.url.UrlValidator;
import com.valtevik.webhelp.feedback.user.upload.FileUploadService;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.validation.RequestValidator;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserController {
  
  @Autowired
  private UserService userService;
  
  @Autowired 
  private UserDTOConverter userDTOConverter;
    
  @Autowired
  private PasswordEncoder passwordEncoder;

  @Autowired
  private RequestValidator inputValidator;
  
  @Autowired
  private TokenService tokenService;
  
  /**
   * The qualifier picks the avatar-specific FileUploadService bean among several implementations.
   */
  @Autowired
  @Qualifier("avatarUploadService")
  private FileUploadService avatarUploadService;
  
  /**
   * Used only to test whether a reset token's creation date has passed the one-hour limit.
   */
  @Autowired
  private DateUtils expirationChecker;
  
  @Autowired
  private CurrentUserProvider currentUserProvider;
  
  @Autowired
  private RecaptchaValidator captchaVerifier;
    
  @Autowired 
  private FeedbackSettings feedbackSettings;
  
  @Autowired
  private EventDispatcher eventDispatcher;
  
  @Autowired
  private TransferOwnershipServiceImpl transferOwnershipService;
  
  @Autowired(required = false)
  private SubscriptionService subscriptionService;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private SiteService siteService;
  
  @PutMapping(path = "/api/users/profile")
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  public UserInfoDTO updateProfile(ProfileDTO profileDTO) {
    // Validation runs before the user is loaded, so malformed input is rejected without touching
    // storage.
    inputValidator.validate(profileDTO);

    User user = currentUserProvider.getCurrentUser();
    
    // With updateAvatar false the avatar is left as is and only the name changes; with true, a
    // file replaces the avatar and no file removes it.
    if(profileDTO.getUpdateAvatar()) {
      if(profileDTO.getFile() != null) {
        // The file is stored under the user's id and the returned name is what gets saved on the
        // user details.
        String newAvatarName = avatarUploadService.store(user.getId(), profileDTO.getFile());
        user.getUserDetails().setAvatarName(newAvatarName);
      } else {
        String avatarName = user.getUserDetails().getAvatarName();
        
        if(!UrlValidator.isValidUrl(avatarName)) {
          // remove the old avatar only if it was uploaded by clients
          // and not found on an URL location 
          avatarUploadService.delete(avatarName);
        }
        
        // Cleared in both cases, whether or not a stored file was deleted.
        user.getUserDetails().setAvatarName(null);
      }
    }

    // The name is always overwritten, even when only the avatar was meant to change.
    user.setName(profileDTO.getName());
    
    User responseUser = userService.saveUser(user);
    
    return userDTOConverter.convertToUserDTO(responseUser);
  }
  
  @PutMapping(path = "/api/users/password")
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  public UserInfoDTO changePassword(@RequestBody PasswordInfoDTO passwordInfoDTO) {
    inputValidator.validate(passwordInfoDTO);

    User user = currentUserProvider.getCurrentUser();

    PlatformCredentials credentials = user.getPlatformCredentials();
    
    // A user without platform credentials is handled like a wrong old password, so both cases
    // surface as a field error on oldPassword rather than a server error.
    if(credentials == null || !passwordEncoder.matches(passwordInfoDTO.getOldPassword(), credentials.getPassword())) {
      InputValidationError error = new InputValidationError("oldPassword",
          ApiErrorMessage.INCORRECT_USER_PASSWORD.getMessageID(),
          ApiErrorMessage.INCORRECT_USER_PASSWORD.getMessageContent(), null, null, null);
      throw new InputValidationException(error);
    }
    
    return userService.updatePassword(passwordInfoDTO.getNewPassword(), user);
  }

  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @DeleteMapping(path = "/api/users/delete")
  public UserInfoDTO deleteAccount(@RequestBody(required = false) String credential) {
    // The body is optional so that a missing body reaches this check and yields 401 with
    // FIELD_IS_REQUIRED instead of a request-binding failure.
    if (credential == null) {
      throw new ApiErrorException(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, ApiErrorMessage.FIELD_IS_REQUIRED);
    }
    User user = currentUserProvider.getCurrentUser();

    boolean credentialMatches;
    ApiErrorMessage errorMessage;
    // When the provider reports the caller as anonymous, the credential must equal the account
    // email exactly (case-sensitive); otherwise it is checked against the stored password hash.
    if (currentUserProvider.isAnonymous()) {
      credentialMatches = credential.equals(user.getEmail());
      errorMessage = ApiErrorMessage.INCORRECT_EMAIL_ADDRESS;
    } else {
      credentialMatches = passwordEncoder.matches(credential, user.getPlatformCredentials().getPassword());
      errorMessage = ApiErrorMessage.INCORRECT_USER_PASSWORD;
    }

    if (credentialMatches) {
      // Pending ownership transfers are removed before the account is marked deleted.
      transferOwnershipService.deleteTransfersForUser(user.getId());

      UserDetails userDetails = user.getUserDetails();
      // Soft delete: the record stays, but it gets a deletion timestamp and the
      // ROLE_ACCOUNT_DELETED role, which recoverAccount reverses.
      userDetails.setDeletionDate(new Timestamp(DateUtils.currentTimeMillis()));
      userDetails.setApplicationRole(ApplicationRole.ROLE_ACCOUNT_DELETED.name());

      User updatedUser = userService.saveUser(user);

      return userDTOConverter.convertToUserDTO(updatedUser);
    } else {
      // The error message names whichever credential was checked, email or password.
      throw new UnauthorizedRequestException(errorMessage);
    }
  }

  @PreAuthorize("hasApplicationRole('ROLE_ACCOUNT_DELETED')")
  @PutMapping(path = "/api/users/recover")
  public UserInfoDTO recoverAccount() {
    // getCurrentUser only filters out ROLE_ANONYMOUS, so a user with ROLE_ACCOUNT_DELETED is still
    // found here.
    User user = currentUserProvider.getCurrentUser();
    UserDetails userDetails = user.getUserDetails();
    userDetails.setDeletionDate(null);
    // The role is reset to ROLE_USER whatever it was before deletion.
    userDetails.setApplicationRole("ROLE_USER");

    User updatedUser = userService.saveUser(user);

    // Without this the security context keeps the authorities built from ROLE_ACCOUNT_DELETED
    // until the next login.
    currentUserProvider.refreshAuthentication(updatedUser);

    return userDTOConverter.convertToUserDTO(updatedUser);
  }
  
  @PostMapping(path = "/users/forgot-password")
  public ForgotPasswordDTO forgotPassword(@RequestBody ForgotPasswordDTO forgotPassword, HttpServletRequest request) {
    inputValidator.validate(forgotPassword);
    
    String recaptchaResponse = forgotPassword.getCaptchaToken();
    // The captcha is checked first, so no user lookup or token generation happens for a failed
    // captcha.
    boolean recaptchaValid = captchaVerifier.verify(recaptchaResponse, request.getRemoteAddr());
    if(!recaptchaValid) {
      throw new InvalidRecaptchaException();
    }
    
    String organizationId;
    try {
      // A null organization token means the raw organizationId is used; otherwise the token's
      // ORGANIZATION claim is taken as a prefix and mapped to an organization id.
      if (forgotPassword.getOrganizationToken() == null) {
        organizationId = forgotPassword.getOrganizationId();
      } else {
        try {
          TokenInfo decodedToken = tokenService.decodeToken(forgotPassword.getOrganizationToken());
          String organizationPrefix = (String) decodedToken.getClaim(ClaimName.ORGANIZATION);

          organizationId = organizationService.findOrganizationByPrefix(organizationPrefix)
              .map(Organization::getOrganizationId)
              .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
        } catch (TokenDecodingException tde) {
          // A token that cannot be decoded is reported as a missing organization token.
          throw new BadRequestException(ApiErrorMessage.ORGANIZATION_TOKEN_NOT_FOUND, tde);
        }
      }

      if (organizationId == null) {
        // No organization could be determined for the request
        throw new CannotRegisterUserException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
      }
      
      User userReference = userService.getUserByEmail(forgotPassword.getEmailAddress(), organizationId);
      
      // A null token throws ApiErrorException inside the try, which the last catch below swallows,
      // so the caller gets the same reply as on success.
      String jwtToken = userService.generateResetPasswordToken(userReference);
      if(jwtToken != null) {
        UserEvent userEvent = new UserEvent(EventType.USER_RESET_PASSWORD, request.getRequestURL().toString(), 
            userDTOConverter.convertToUserDTO(userReference), jwtToken);
        eventDispatcher.dispatch(userEvent);
      } else {
        throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG);
      }
    } catch (TokenEncodingException encodingException) {
      // Thrown from a catch clause, so the sibling ApiErrorException catch does not apply and this
      // 500 error reaches the caller.
      throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR, 
          ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, 
          ApiErrorMessage.API_GENERIC_ERROR_MSG, 
          encodingException);
    } catch (ApiErrorException apiErrorException) {
      // Errors are not reported to the caller, the request is answered the same way.
    }
    
    // The request body is echoed back unchanged, whatever happened above.
    return forgotPassword;
  }
  
  @PostMapping(path = "/users/reset-password")
  public UserInfoDTO resetPassword(@RequestParam("token") String token, 
      @RequestBody ResetPasswordDTO resetPassword, 
      HttpServletRequest servletRequest, HttpServletResponse httpServletResponse) {
    
    // Declared outside the try so the claims can be read step by step; they are only used inside
    // it.
    Long creationDate = null;
    String userEmail = null;
    String organizationName = null;
    
    try {
      TokenInfo decodeToken = tokenService.decodeToken(token);
      
      creationDate = (Long) decodeToken.getClaim(ClaimName.CREATION_DATE);
      // Expiry is checked before the other claims are read, so a token older than an hour fails
      // before any password change.
      if(expirationChecker.isExpiredWithinHour(creationDate)) {
        throw new ResetPasswordTokenInvalidException();
      }
      userEmail = (String) decodeToken.getClaim(ClaimName.USER_EMAIL);
      organizationName = (String) decodeToken.getClaim(ClaimName.ORGANIZATION);
      
      // The token itself is passed along with the claims taken from it.
      UserInfoDTO userInfoDTO = userService.resetPassword(token, resetPassword.getNewPassword(), userEmail, organizationName);
      
      // Any current session is logged out once the new password is saved.
      LogoutHandler.logout(servletRequest, httpServletResponse);
      
      return userInfoDTO;
    } catch (TokenDecodingException ex) {
      // Decoding failures map to the same exception as an expired token, so both give one
      // response.
      throw new ResetPasswordTokenInvalidException(ex);
    }
  }
   
  
  @ApiOperation(value = "Get all the users which have contributed on the given site.", response = UserCommunityDTO.class)
  @ApiResponses({
      @ApiResponse(code = 404, message = "A site for the given id was not found."),
      @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")
  })
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community", produces = MediaType.APPLICATION_JSON_VALUE)
  public CommuntiyResultDTO getCommunityUsers(@ApiParam(required = true, value = "The ID of the site.", example = "0") @RequestParam("siteId") @P("siteId") Integer siteId,
      @ApiParam(required = true, value = "The current page.", example = "0") @RequestParam("pageNr") Integer pageNr,
      @ApiParam(required = true, value = "The number of entries on a page.", example = "0") @RequestParam("limit") Integer limit) {
    // Paging values are passed through unchecked.
    return userService.getCommunityUsers(siteId, pageNr, limit);
  }

  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community/count", produces = MediaType.APPLICATION_JSON_VALUE)
  public Integer getCommunityUserCount(@RequestParam("siteId") Integer siteId) {
    // The count is scoped to the organization that owns the site.
    Integer organizationId = siteService.getSite(siteId).getOrganizationId();
    return userService.countCommunityUsers(siteId, organizationId);
  }

  @ApiOperation(value = "Get all community user's email addresses of the given site.", response = List.class)
  @ApiResponses({
    @ApiResponse(code = 404, message = "A site for the given id was not found."),
    @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")
    })
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community/emails", produces = MediaType.APPLICATION_JSON_VALUE)
  public List<String> getCommunityEmails(@ApiParam(required = true, value = "The ID of the site.", example = "0")
  @RequestParam("siteId") @P("siteId") Integer siteId) {
    Iterable<User> communityUsers = userService.findCommunityUsers(siteId);

    // Emails are collected in the iteration order of the users.
    return StreamSupport.stream(communityUsers.spliterator(), false).map(User::getEmail)
        .collect(Collectors.toList());
  }

  @ApiOperation(value = "Get all  filterd by email and role community users of the given site.", response = UserCommunityDTO.class)
  @ApiResponses({@ApiResponse(code = 404, message = "A site for the given id was not found."),
      @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")})
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @PostMapping(path = "/api/users/community/filter", produces = MediaType.APPLICATION_JSON_VALUE)
  public CommuntiyResultDTO filterCommunityUsers(@ApiParam(required = true, value = "The ID of the site.", example = "0") @RequestParam("siteId") @P("siteId") Integer siteId,
      @ApiParam(required = true, value = "The filters to select community users by roles, email addresses and names.", example = "[user1@mail.com, user2@mail.com, Joe]") @RequestBody Map<String, List<String>> filters,
      @ApiParam(required = true, value = "The current page.", example = "0") @RequestParam("pageNr") Integer pageNr,
      @ApiParam(required = true, value = "The number of entries on a page.", example = "0") @RequestParam("limit") Integer limit) {
    // The filter map from the body is passed through as is.
    return userService.filterCommunityUsers(siteId, filters, pageNr, limit);
  }

  @ApiOperation(value = "Get platform admin email address.", response = String.class)
  @ApiResponses({
    @ApiResponse(code = 404, message = "Platform Admin email address is inaccessible."),
    @ApiResponse(code = 401, message = "The current user is not authorized to access information about platform admin.")
    })
  @GetMapping(path = "/api/users/team/admin/email")
  public String getPlatformAdminEmail(){
    return userService.getPlatformAdmin().getEmail();
  }

  @PreAuthorize("hasRightsToAccessProfile('ROLE_USER', 'ROLE_ACCOUNT_DELETED')")
  @GetMapping(path = "/api/users/{userId}/highest/role")
  public String getHighestRole(@PathVariable("userId") @P("userId") Integer userId){
    // Returns the role enum's constant name as plain text.
    return userService.getHighestRole(userId).name();
  }
}
