package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.ResetPasswordTokenInvalidException;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedRequestException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.CannotRegisterUserException;
import com.valtevik.webhelp.feedback.util.StringUtil;
import com.valtevik.webhelp.feedback.captcha.CaptchaException;
import com.valtevik.webhelp.feedback.captcha.CaptchaService;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.SavedRequestUtil;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.site.TransferOwnershipServiceImpl;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.user.upload.AvatarUploadService;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.util.DateUtils;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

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

/**
 * Controller for various user requests.
 *
 */
@RestController
public class UserController {

  /**
   * Service for retrieving and persisting user data.
   */
  @Autowired
  private UserServiceImpl userService;

  /**
   * DTO Converter
   */
  @Autowired
  private UserDTOConverter userDtoConverter;

  /**
   * Password encoder.
   */
  @Autowired
  private PasswordEncoder passwordEncoder;

  /**
   * Service for the avatars upload.
   */
  @Autowired
  @Qualifier("avatarUploadService")
  private AvatarUploadService avatarService;
  /**
   * For checking if the reset token has expired.
   */
  @Autowired
  private DateUtils tokenExpiryChecker;

  /**
   * Current logged in user service.
   */
  @Autowired
  private CurrentUserProvider currentUserProvider;

  /**
   * Verifies if the captcha code was completed successfully.
   */
  @Autowired
  private CaptchaService captchaVerifier;

  /**
   * Event handler.
   */
  @Autowired
  private EventHandler eventPublisher;

  /**
   * The service for managing transfers.
   */
  @Autowired
  private TransferOwnershipServiceImpl userDataEraser;


  /**
   * Used to get organizations.
   */
  @Autowired
  private OrganizationService organizationService;


  /**
   * Used to get information about specific site.
   */
  @Autowired
  private SiteServiceImpl siteService;
  
  /**
   * Token Manager service
   */
  @Autowired
  private TokenManager tokenService;

  /**
   * Validator of the user inputs.
   */
  @Autowired
  private InputValidator requestValidator;

  /**
   * Updates the profile of the logged in user information.
   *
   */
  @PutMapping("/api/users/profile")
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  public UserInfoDTO updateProfile(ProfileDTO profile) {
    requestValidator.validate(profile);

    User user = currentUserProvider.getCurrentUser();


    // Nothing about the avatar changes unless this flag is set, even if a file is attached. When
    // it is set and no file is sent, the stored avatar is removed.
    if (profile.getUpdateAvatar()) {
      if (profile.getFile() != null) {
        // The file is stored under the user's id, and the returned name is what the details keep.
        String avatarName = avatarService.store(user.getId(), profile.getFile());
        user.getUserDetails().setAvatarName(avatarName);
      } else {
        String currentAvatarName = user.getUserDetails().getAvatarName();
        // An empty or missing name means no stored file, so the delete call is skipped. The name
        // is still cleared below.
        if(!StringUtil.isEmpty(currentAvatarName)) {
          avatarService.delete(currentAvatarName);
        }
        user.getUserDetails().setAvatarName(null);
      }
    }

    user.setName(profile.getName());
    // Saves the new name and any avatar change in one call. The returned DTO is built from the
    // saved entity.
    User savedUser = userService.saveUser(user);
    return userDtoConverter.convertToUserDTO(savedUser);
  }

  /**
   * Changes the password of the logged user.
   *
   */
  @PutMapping(
      path = "/api/users/password")
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  public UserInfoDTO changePassword(@RequestBody PasswordInfoDTO passwordInfo) {
    requestValidator.validate(passwordInfo);

    User user = currentUserProvider.getCurrentUser();

    PlatformCredentials userCredentials = user.getPlatformCredentials();
    // A user with no platform credentials cannot change the password here. That case is reported
    // the same way as a wrong old password.
    if (userCredentials == null ||
        !this.passwordEncoder.matches(passwordInfo.getOldPassword(), userCredentials.getPassword())) {
      // The error is bound to the "oldPassword" field so the client can show it next to that
      // input.
      throw new InputValidationException(
          new InputValidationError(
              "oldPassword",
              ApiErrorMessage.INCORRECT_USER_PASSWORD.getMessageID(),
              ApiErrorMessage.INCORRECT_USER_PASSWORD.getMessageContent(),
              null,
              null,
              null));
    }

    return userService.setUserPassword(passwordInfo.getNewPassword(), user);
  }

  /**
   * Deletes the account of the currently logged in user. This will essentially mark his/her account as deleted, so
   * that it can still be recovered.
   *
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @DeleteMapping(
      path = "/api/users/delete")
  public UserInfoDTO deleteAccount(@RequestBody(required = false) String confirmCredential) {
    // The body is optional, so a missing confirmation arrives as null. It is answered with 401
    // rather than a binding error.
    if (confirmCredential == null) {
      throw new ApiErrorException(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED,
          ApiErrorMessage.FIELD_IS_REQUIRED);
    }

    User user = currentUserProvider.getCurrentUser();

    boolean passwordMatches;
    ApiErrorMessage wrongPasswordMsg;
    // An OAuth login has no password to confirm, so the user's email address is asked for instead.
    // It is compared exactly, case included.
    if (currentUserProvider.isOauthLogin()) {
      passwordMatches = confirmCredential.equals(user.getEmail());
      wrongPasswordMsg = ApiErrorMessage.INCORRECT_EMAIL_ADDRESS;
    } else {
      // On a non-OAuth login the user must have platform credentials, or this dereference fails.
      passwordMatches = passwordEncoder.matches(confirmCredential, user.getPlatformCredentials().getPassword());
      wrongPasswordMsg = ApiErrorMessage.INCORRECT_USER_PASSWORD;
    }

    if (passwordMatches) {
      // Ownership transfers involving the user are removed before the account is marked deleted.
      userDataEraser.deleteTransfersForUser(user.getId());

      UserDetails userDetails = user.getUserDetails();
      // This is a soft delete: only a deletion date and role are set, so the account can be
      // recovered.
      userDetails.setDeletionDate(new Timestamp(DateUtils.currentTimeMillis()));
      // This role is what recoverAccount requires through its PreAuthorize check.
      userDetails.setApplicationRole(UserRole.ROLE_ACCOUNT_DELETED.name());

      User savedUser = userService.saveUser(user);
      return userDtoConverter.convertToUserDTO(savedUser);
    } else {
      // The message tells the client which credential was expected: the password or the email
      // address.
      throw new UnauthorizedRequestException(wrongPasswordMsg);
    }
  }

  /**
   * Recover the account of the current user that was marked as deleted.
   *
   */
  @PreAuthorize("hasApplicationRole('ROLE_ACCOUNT_DELETED')")
  @PutMapping(
      path = "/api/users/recover")
  public UserInfoDTO recoverAccount() {
    User user = currentUserProvider.getCurrentUser();

    UserDetails userDetails = user.getUserDetails();
    userDetails.setDeletionDate(null);
    // Recovery always restores ROLE_USER, whatever application role the user held before deletion.
    userDetails.setApplicationRole("ROLE_USER");

    User savedUser = userService.saveUser(user);
    // Rebuilds the session's authorities from the saved role. Without it, the session would keep
    // ROLE_ACCOUNT_DELETED until the next login.
    currentUserProvider.refreshAuthentication(savedUser);
    return userDtoConverter.convertToUserDTO(savedUser);
  }


  /**
   * Initializes the flow for resetting a user's forgotten password. If the specified e-mail addresses
   * belongs to a registered user, a password reset mail is sent to the respective address; otherwise
   * nothing happens, though the user is led to believe that it did.
   *
   */
  @PostMapping(path = "/users/forgot-password")
  public ForgotPasswordDTO forgotPassword(@RequestBody ForgotPasswordDTO formData, HttpServletRequest request) {
    requestValidator.validate(formData);

    String captchaToken = formData.getCaptchaToken();
    // The captcha is checked against the client address before any organization or user lookup
    // happens.
    if (!captchaVerifier.verify(captchaToken, request.getRemoteAddr())) {
      throw new CaptchaException();
    }
    String organizationId;
    boolean resetTokenMissing = false;
    try {
      // When an organization token is sent, it wins over the plain organization id in the form.
      if (formData.getOrganizationToken() == null) {
        organizationId = formData.getOrganizationId();
      } else {
        try {
          String organizationName = tokenService.decodeToken(formData.getOrganizationToken())
          .getString(TokenClaim.ORGANIZATION);
          organizationId =
              organizationService.findOrganization(organizationName).map(Organization::getOrganizationId)
              .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
        } catch (TokenDecodeException e) {
          // A token that cannot be decoded is reported as a missing organization token, not as a
          // decode error.
          throw new BadRequestException(ApiErrorMessage.ORGANIZATION_TOKEN_NOT_FOUND, e);
        }
      }
      // Reached when neither a token nor an id was supplied.
      if (organizationId == null) {
        throw new CannotRegisterUserException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
      }

      User user = userService.getUserByEmail(formData.getEmailAddress(), organizationId);

      // A null token is treated like a generation failure.
      String generatedToken = userService.generatePasswordResetToken(user);
      if (generatedToken != null) {
        // The event carries the request URL and the reset token. Sending the mail is left to the
        // event handler.
        UserEvent passResetEvent = new UserEvent(
            EventKind.USER_RESET_PASSWORD,
            request.getRequestURL().toString(),
            userDtoConverter.convertToUserDTO(user),
            generatedToken);
        eventPublisher.handle(passResetEvent);
      } else {
        resetTokenMissing = true;
      }
    } catch (TokenGenerationException e) {
      // This is thrown from a catch clause, so the sibling ApiErrorException catch below does not
      // intercept it. The client gets a 500.
      throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
          ApiErrorCode.JWT_TOKEN_GENERATION_ERROR,
          ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    } catch (ApiErrorException e) {
      // We shouldn't reveal if the user exists or not.
    }

    if (resetTokenMissing) {
      throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
          ApiErrorCode.JWT_TOKEN_GENERATION_ERROR,
          ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }

    // The submitted form is echoed back, so the response looks the same whether or not a mail was
    // sent.
    return formData;
  }

  /**
   * Check if the reset request provided is valid, and if it is, changes the user's password.
   *
   */
  @PostMapping(path = "/users/reset-password")
  public UserInfoDTO resetPassword(
      @RequestParam("token") String resetPasswordRequestToken,
      @RequestBody ResetPasswordDTO formData,
      HttpServletRequest request,
      HttpServletResponse response) {
    try {
      TokenInfo tokenData = tokenService.decodeToken(resetPasswordRequestToken);
      // Expiry is judged from the creation date stored in the token itself, and it is checked
      // before any password change.
      Long timeRequested = tokenData.getLong(TokenClaim.CREATION_DATE);
      if (tokenExpiryChecker.isExpiredWithinHour(timeRequested)) {
        throw new ResetPasswordTokenInvalidException();
      }

      // The email and organization come from the signed token, not the form, so the form cannot
      // redirect the reset to another account.
      String emailAddress = tokenData.getString(TokenClaim.USER_EMAIL);
      String organization = tokenData.getString(TokenClaim.ORGANIZATION);

      // The raw token is passed too, along with the new password.
      UserInfoDTO userInfo = userService.confirmPasswordReset(resetPasswordRequestToken,
          formData.getNewPassword(), emailAddress, organization);

      // Remove the URL request that was saved before the password reset.
      SavedRequestUtil.clearLoginRedirectRequest(request, response);

      return userInfo;
    } catch (TokenDecodeException x) {
      // A token that cannot be decoded is reported exactly like an expired link.
      throw new ResetPasswordTokenInvalidException(x);
    }

  }


  /**
   * Get a list of the users that have contributed to the given site.
   *
   * @param siteId The {@link Site}'s identifier.
   *
   * @return All the community users to the given site.
   */
  @ApiOperation(
      value = "Get all the users which have contributed on the given site.",
      response = UserCommunityDTO.class)
  @ApiResponses({
      @ApiResponse(code = 404, message = "A site for the given id was not found."),
      @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")
  })
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " +
      "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community", produces = MediaType.APPLICATION_JSON_VALUE)
  public CommuntiyResultDTO getCommunityUsers(
      @ApiParam(value = "The ID of the site.", required = true, example = "0")
      @RequestParam("siteId") @P("siteId") Integer siteId, 
      @ApiParam(value = "The current page.", required = true, example = "0")
      @RequestParam("pageNr") Integer pageNr,
      @ApiParam(value = "The number of entries on a page.", required = true, example = "0")
      @RequestParam("limit") Integer limit) {
    // Paging is passed through unchanged. pageNr and limit are not validated here.
    return userService.getCommunityUsers(siteId, pageNr, limit);
  }

  /**
   * Count the community users of the given site.
   *
   * @param siteId The {@link Site}'s identifier.
   *
   * @return All the community users count
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " +
      "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community/count", produces = MediaType.APPLICATION_JSON_VALUE)
  public Integer countCommunityUsers(@RequestParam("siteId") Integer siteId) {
    // The organization is taken from the site, so counting only needs the site id from the client.
    Integer organizationId = siteService.getSiteById(siteId).getOrganizationId();
    return userService.countSiteUsers(siteId, organizationId);
  }

  /**
   * Get all the community user's email addresses of the given site.
   *
   * @param siteId The {@link Site}'s identifier.
   *
   * @return All the community users to the given site.
   */
  @ApiOperation(
      value = "Get all community user's email addresses of the given site.",
      response = List.class)
  @ApiResponses({
      @ApiResponse(code = 404, message = "A site for the given id was not found."),
      @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")
  })
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " +
      "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/users/community/emails", produces = MediaType.APPLICATION_JSON_VALUE)
  public List<String> getCommunityEmails(
      @ApiParam(value = "The ID of the site.", required = true, example = "0")
      @RequestParam("siteId") @P("siteId") Integer siteId) {
    // Collects the emails of the active community users, in the order the iterable yields them.
    return StreamSupport.stream(userService.findActiveCommunityUsers(siteId).spliterator(), false)
        .map(User::getEmail)
        .collect(Collectors.toList());
  }

  /**
   * Get all the community users to the given site filterd by email and role
   *
   * @param siteId The {@link Site}'s identifier.
   * @param filters The filters to select community users by roles, email addresses and names.
   * @param pageNr The current page.
   *
   * @return All the community users to the given site.
   */
  @ApiOperation(
      value = "Get all  filterd by email and role community users of the given site.",
      response = UserCommunityDTO.class)
  @ApiResponses({
      @ApiResponse(code = 404, message = "A site for the given id was not found."),
      @ApiResponse(code = 401, message = "The current user is not authorized to access information about the given site.")
  })
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " +
      "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @PostMapping(path = "/api/users/community/filter", produces = MediaType.APPLICATION_JSON_VALUE)
  public CommuntiyResultDTO filterCommunityUsers(
      @ApiParam(value = "The ID of the site.", required = true, example = "0")
      @RequestParam("siteId") @P("siteId") Integer siteId,
      @ApiParam(value = "The filters to select community users by roles, email addresses and names.", 
      required = true, example = "[user1@mail.com, user2@mail.com, Joe]")
      @RequestBody Map<String, List<String>> filters,
      @ApiParam(value = "The current page.", required = true, example = "0")
      @RequestParam("pageNr") Integer pageNr,
      @ApiParam(value = "The number of entries on a page.", required = true, example = "0")
      @RequestParam("limit") Integer limit) {
    return userService.getFilteredCommunityUsers(siteId, filters, pageNr, limit);
  }



  /**
   * Get platform admin email address.
   *
   * @return Platform Admin email address.
   */
  @ApiOperation(
      value = "Get platform admin email address.",
      response = String.class)
  @ApiResponses({
    @ApiResponse(code = 404, message = "Platform Admin email address is inaccessible."),
    @ApiResponse(code = 401, message = "The current user is not authorized to access information about platform admin.")
  })
  @GetMapping(path = "/api/users/team/admin/email")
  public String getPlatformAdminEmail() {
    return userService.findPlatformAdmin().getEmail();
  }


  /**
   * Get the highest role of a community member. 
   * @return - The highest role of a community member.
   */
  @PreAuthorize("hasRightsToAccessProfile('ROLE_USER', 'ROLE_ACCOUNT_DELETED')")
  @GetMapping(path = "/api/users/{userId}/highest/role")
  public String getHighestRole(@PathVariable("userId")
      @P("userId") Integer userId) {
    // Returns the role as its enum constant name.
    return userService.getSiteRole(userId).name();
  }
}
