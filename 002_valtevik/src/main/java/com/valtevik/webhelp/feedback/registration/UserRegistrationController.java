/*
 * Serves the sign-up endpoints: registration, resending and confirming the email, checking
 * organization ids, and opening invitation links. A body without an organization token creates a
 * new organization with the registrant as owner. A body with one joins the organization named
 * inside that token. State passes between requests as JWTs built with TokenInfoBuilder and encoded
 * or decoded by the TokenManager. The token put into a registration event holds the user id,
 * creation time, organization and auth origin. The confirm endpoint later decodes that token and
 * changes the credential status from "created" to "validated". Invitations are InvitedUser rows
 * keyed by organization and email, consumed when the invited user registers.
 */
package com.valtevik.webhelp.feedback.registration;

import com.valtevik.feedback.database.entities.InvitedUser;
import com.valtevik.feedback.database.entities.InvitedUserID;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.InvitedUsersRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.CannotRegisterUserException;
import com.valtevik.webhelp.feedback.api.error.DuplicateOrganizationException;
import com.valtevik.webhelp.feedback.api.error.InvalidConfirmationTokenException;
import com.valtevik.webhelp.feedback.captcha.CaptchaException;
import com.valtevik.webhelp.feedback.captcha.CaptchaService;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.UserAlreadyRegisteredEvent;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.security.SavedRequestUtil;
import com.valtevik.webhelp.feedback.security.SecurityConstants;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.transaction.Transactional;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Controller to handle user registration requests.
 */
@Controller
public class UserRegistrationController {
  /**
   * Logger used to report error messages.
   */
  private static final Logger LOG = LoggerFactory.getLogger(UserRegistrationController.class);
  
  /**
   * Service used to perform user operations.
   */
  @Autowired
  private UserServiceImpl userService;
  
  /**
   * Service used to perform organization operations.
   */
  @Autowired
  private OrganizationService organizationService;

  /**
   * Service used to convert entities.
   */
  @Autowired
  private UserDTOConverter userDTOConverter;

  /**
   * Validator that verifies the API requests.
   */
  @Autowired
  private InputValidator requestValidator;

  /**
   * JWT token service.
   */
  @Autowired
  private TokenManager jwtService;
  
  /**
   * Service used to verify if registration and invitation dates are expired.
   */
  @Autowired
  private DateUtils registrationExpirationChecker; 

  /**
   * Service for validating Captcha tokens.
   */
  @Autowired
  private CaptchaService captchaService;
  /**
   * Receives the registration and already-registered events built by this controller.
   */
  @Autowired
  private EventHandler eventPublisher;
  /**
   * Invitations keyed by organization id and email. They are read by register and acceptInvitation
   * and deleted once used.
   */
  @Autowired
  private InvitedUsersRepository invitedUsersRepository;

  /**
   * Redirect URL used in case the JWT token of the login form is invalid.
   */
  private static final String INVALID_TOKEN_REDIRECT = "redirect:/login#invalid-token";
  
  /**
   * Redirect URL used in case the invitation is invalid or expired.
   */
  private static final String INVALID_INVITATION_REDIRECT = "redirect:/login?o_token={0}#invalid-invitation";

  /**
   * Redirect URL used in case the JWT organization token from the login form is invalid.
   */
  private static final String INVALID_ORGANIZATION_REDIRECT = "redirect:/login#invalid-organization";

  /**
   * Redirect URL used for accepting an invitation to join an existing organization.
   */
  private static final String ACCEPT_INVITATION_REDIRECT = "redirect:/login?o_token={0}&email_address={1}#accept-invitation";
  
  /**
   * Registers the given user.
   * If the user was invited, the invitation is removed and the user is authenticated directly,
   * otherwise a registration event is published.
   * If the user is already registered, a user-already-registered event is published.
   * 
   * @param user JSON with the details of the user to register.
   * @param request The HTTP servlet request.
   * @param response The HTTP servlet response.
   * 
   * @return A JSON with the registered user details.
   */
  @PostMapping("/user/registration")
  @ResponseBody
  @Transactional
  public UserInfoDTO register(
      @RequestBody RegisterUserDTO user, 
      HttpServletRequest request,
      HttpServletResponse response) {
    // Body validation runs before the captcha check, so malformed requests are refused without
    // calling the captcha service.
    requestValidator.validate(user);

    boolean validCaptcha = captchaService.verify(user.getCaptchaToken(), request.getRemoteAddr());
    if(!validCaptcha) {
      throw new CaptchaException();
    }

    // The presence of an organization token alone decides the branch and, below, the default role.
    boolean registeringFromCommentsApp = user.getOrganizationToken() != null;
    Organization organization;
    if(!registeringFromCommentsApp) {
      // The requested id must be unused. A taken id fails with DuplicateOrganizationException
      // before anything is written.
      if(organizationService.findOrganization(user.getOrganizationId()).isPresent()) {
        throw new DuplicateOrganizationException();
      }
      organization = organizationService.createOrganization(
          user.getOrganizationId(), user.getEmail());
    } else {      
      try {        
        // On the joining path the organization id comes only from the decoded token; the body's
        // organizationId is not used. An undecodable token becomes a BadRequestException.
        String organizationIdFromToken = jwtService.decodeToken(user.getOrganizationToken()).getString(TokenClaim.ORGANIZATION);
        organization = organizationService.findOrganization(organizationIdFromToken).orElseThrow(()-> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
      } catch (TokenDecodeException e) {
        throw new BadRequestException(ApiErrorMessage.ORGANIZATION_TOKEN_NOT_FOUND, e);
      }
    }
    
    // Guards against a null organization from either branch before its id is used.
    if(organization == null) {
      throw new CannotRegisterUserException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }

    InvitedUser invitedUser = null;
    // The invitation key uses the email exactly as given in the body.
    Optional<InvitedUser> optionalInvitedUser = invitedUsersRepository.findById(new InvitedUserID(organization.getOrganizationId(), user.getEmail()));
    // The default role is member when joining and owner when creating. An invitation only counts
    // on the joining path, where its stored role replaces the default. An invitation found while
    // creating a new organization is ignored.
    OrganizationRoles role = registeringFromCommentsApp ? OrganizationRoles.ROLE_ORGANIZATION_MEMBER : OrganizationRoles.ROLE_ORGANIZATION_OWNER;
    if(optionalInvitedUser.isPresent() && registeringFromCommentsApp) {
      invitedUser = optionalInvitedUser.get();
      role = invitedUser.getRole();
    }

    // The last argument tells the converter whether the user came through an invitation.
    User createdUser = userDTOConverter.convertFromUserDTO(user, organization, role, invitedUser != null);
    
    // A null result is handled below as an attempt to register an already existing user.
    User registeredUser = userService.registerUser(createdUser, organization.getOrganizationId());

    UserInfoDTO userInfo = null;
    
    if(registeredUser != null) {
      userInfo = userDTOConverter.convertToUserDTO(registeredUser);
      // An invited user's invitation is deleted so it cannot be reused. The new principal is
      // placed in the security context, logging the user in with this request. Others get a
      // registration event carrying the confirmation token.
      if (invitedUser != null) {
        invitedUsersRepository.delete(invitedUser);
        FeedbackUserPrincipal userPrincipal = new FeedbackUserPrincipal(registeredUser, false);
        UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(userPrincipal,
            user.getPassword(), userPrincipal.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(token);
      } else {
        publishRegistrationEvent(request.getRequestURL().toString(), userInfo, registeringFromCommentsApp, user.getAuthOriginToken());
      }
    } else {
      // Looks like somebody tried to register the user again.
      // Get the existing user and generate a token for it.
      User existedUser = userService.getUserByEmail(createdUser.getEmail(), createdUser.getOrganization().getOrganizationId());
      // The response has the same shape as for a fresh registration, filled with the existing
      // user's details.
      userInfo = userDTOConverter.convertToUserDTO(existedUser);
      try {
        // When no reset token is produced, no event is published and the request still returns the
        // user details.
        String token = userService.generatePasswordResetToken(existedUser);
        if (token != null) {
          String organizationToken = null;
          String authOriginToken = null;
          try {
            // The organization token from the body is decoded and re-encoded with only the
            // organization claim. A decode failure becomes a BadRequestException.
            String organizationId = jwtService.decodeToken(user.getOrganizationToken()).getString(TokenClaim.ORGANIZATION);
            TokenInfo tokenInfo = TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION, organizationId);
            organizationToken = jwtService.encodeToken(tokenInfo);
          } catch (TokenDecodeException e) {
            throw new BadRequestException(ApiErrorMessage.ORGANIZATION_NOT_FOUND, e);
          }
          
          try {
            String authOrigin = user.getAuthOriginToken();
            // The auth origin token is optional. When present, only its page URL and auth origin
            // claims are copied into a fresh token; otherwise the event gets null.
            if(authOrigin != null) {
              String tokenPageUrl = jwtService.decodeToken(authOrigin).getString(TokenClaim.PAGE_URL);
              String tokenAuthOrigin = jwtService.decodeToken(authOrigin).getString(TokenClaim.AUTH_ORIGIN);
              TokenInfo tokenInfo = new TokenInfoBuilder()
                  .withClaim(TokenClaim.AUTH_ORIGIN, tokenAuthOrigin)
                  .withClaim(TokenClaim.PAGE_URL, tokenPageUrl)
                  .build();
              authOriginToken = jwtService.encodeToken(tokenInfo);
            }
          } catch (TokenDecodeException e) {
            throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
          }
          
          // The event carries the new organization token, the auth origin token and the reset
          // token, alongside the request URL and user details.
          UserAlreadyRegisteredEvent alreadyRegisteredEvent = new UserAlreadyRegisteredEvent(
              EventKind.USER_ALREADY_REGISTERED,
              request.getRequestURL().toString(),
              userInfo,
              organizationToken,
              authOriginToken,
              token);
          eventPublisher.handle(alreadyRegisteredEvent);
        }
      } catch (TokenGenerationException ex) {
        // A failure in any encode call above becomes a 500 error with JWT_TOKEN_GENERATION_ERROR.
        throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.JWT_TOKEN_GENERATION_ERROR,
            ApiErrorMessage.API_GENERIC_ERROR_MSG, ex);
      }
    }

    // Clear saved request from session.
    SavedRequestUtil.clearLoginRedirectRequest(request, response);
    
    return userInfo;
  }
  
  /**
   * Resend confirmation account email.
   * 
   * @param token The JWT token that contains the email address.
   * @param request HTTP servlet request.
   */
  @ApiOperation("End point to send again the account confirmation email.")  
  @ApiResponses(
      value = {
          @ApiResponse(code = 400, message = "The JWT token cannot be decoded."), 
          @ApiResponse(code = 204, message = "The account confirmation email was resend to the given email address.")})
  @PostMapping("/user/registration/resend-confirmation")
  @Transactional
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void resendConfirmation(
      @ApiParam(value = "JWT token which contains the email address.", required = true) @RequestBody String token, 
      HttpServletRequest request) {
    
    try {
      // The token carries email and organization claims, the same pair that
      // FeedbackUserDetailsService puts into its unconfirmed-login exception.
      TokenInfo info = jwtService.decodeToken(token);
      String email = info.getString(TokenClaim.USER_EMAIL);
      String organizationId = info.getString(TokenClaim.ORGANIZATION);
      User user = userService.getUserByEmail(email, organizationId);
      // Always publishes the plain registration event kind with no auth origin. Each resend issues
      // a token with a fresh creation date. A user who cannot be found leads to an
      // EntityNotFoundException from the service, which is not caught here.
      publishRegistrationEvent(request.getRequestURL().toString(), userDTOConverter.convertToUserDTO(user), false, null);      
    } catch (TokenDecodeException e) {
      // Any decode failure is reported as an invalid confirmation token.
      throw new InvalidConfirmationTokenException();
    } 
  }

  /**
   * Confirm user email address.
   * 
   * @param token The JWT token sent by email.
   * 
   * @return The login page URL with a fragment describing the confirmation result,
   * or the login URL with the invalid token fragment in case the token is invalid.
   */
  @GetMapping("/user/registration/confirm")
  public String confirmRegistration(@RequestParam("token") String token) {
    // This default is replaced on every failure path and by the URL built below.
    String redirectUrl = "redirect:/login#token-confirmed";
    try {
      TokenInfo tokenInfo = jwtService.decodeToken(token);
      // These claims are the ones written by publishRegistrationEvent.
      Integer userId = tokenInfo.getInteger(TokenClaim.USER_ID);
      Long creationDate = tokenInfo.getLong(TokenClaim.CREATION_DATE);
      String organizationId = tokenInfo.getString(TokenClaim.ORGANIZATION);
      User savedUser = userService.getUserById(userId);
      PlatformCredentials credentials = savedUser.getPlatformCredentials();
      // A user without platform credentials cannot be confirmed, so the user is deleted and sent
      // to the invalid-token page.
      if (credentials != null) {
        String organizationToken = null;
        try {
          TokenInfo orgTokenInfo = TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION, organizationId);
          organizationToken = jwtService.encodeToken(orgTokenInfo);
        } catch (TokenGenerationException ex) {
          if (LOG.isErrorEnabled()) {
            LOG.error("Token for organization {} cannot be generated.", organizationId, ex);
          }

          redirectUrl = INVALID_TOKEN_REDIRECT;
        }

        // When the organization token could not be built, the invalid-token redirect set above is
        // kept.
        if (organizationToken != null) {
          MultiValueMap<String, String> searchParams = new LinkedMultiValueMap<>(2);
          searchParams.add("o_token", organizationToken);
          // auth_origin is added only when the token holds that claim.
          Optional.ofNullable(tokenInfo.getString(TokenClaim.AUTH_ORIGIN))
              .ifPresent(authOrigin -> searchParams.add("auth_origin", authOrigin));

          String fragment = null;
          String credentialsStatus = credentials.getStatus();
          // Confirms only when three things hold: the status is "created" (ignoring case), the
          // token's organization matches the user's, and the creation date is not expired. An
          // already "validated" user keeps a null fragment and gets the login URL with no
          // fragment. Every other case deletes the user and clears the parameters, leaving only
          // #invalid-token. For example, a "created" user with an expired token is deleted.
          if ("created".equalsIgnoreCase(credentialsStatus) && savedUser.getOrganization().getOrganizationId().equals(organizationId)
              && !registrationExpirationChecker.isExpiredWithinHour(creationDate)) {
            credentials.setStatus("validated");
            userService.savePlatformCredentials(credentials);
            fragment = "token-confirmed";
          } else if (!"validated".equalsIgnoreCase(credentialsStatus)) {
            searchParams.clear();
            userService.deleteUser(savedUser);
            fragment = "invalid-token";
          }
          
          // The result looks like "redirect:<login
          // URL>?o_token=<token>&auth_origin=<origin>#token-confirmed". auth_origin appears only
          // when that claim was present.
          redirectUrl = MessageFormat.format("redirect:{0}",
              UriComponentsBuilder
              .fromPath(SecurityConstants.LOGIN_URL)
              .queryParams(searchParams)
              .fragment(fragment)              
              .build()
              .toUriString());
        }
      } else {
        userService.deleteUser(savedUser);
        redirectUrl = INVALID_TOKEN_REDIRECT;
      }
    } catch (TokenDecodeException e) {
      if (LOG.isErrorEnabled()) {
        LOG.error("Token is invalid.", e);
      }

      // Any decode failure yields the plain invalid-token redirect with no organization token.
      redirectUrl = INVALID_TOKEN_REDIRECT;
    }

    return redirectUrl;
  }
  
  /**
   * Builds the confirmation token, publishes a registration event of the kind matching
   * fromCommentsApp, and never returns a value. The creation date is the current time.
   * confirmRegistration checks it against the expiry window, so each call starts a new window for
   * its token. An encode failure is logged and becomes a 500 error, so no event is published.
   */
  private void publishRegistrationEvent(String requestUrl, 
      UserInfoDTO user, 
      boolean fromCommentsApp,
      String authOrigin) {
    String organizationToken = null;

    try {
      TokenInfo tokenInfo = new TokenInfoBuilder()
          .withClaim(TokenClaim.USER_ID, user.getUserId())
          .withClaim(TokenClaim.CREATION_DATE, System.currentTimeMillis())
          .withClaim(TokenClaim.ORGANIZATION, user.getOrganizationID())
          .withClaim(TokenClaim.AUTH_ORIGIN, authOrigin)
          .build();
      organizationToken = jwtService.encodeToken(tokenInfo);

    } catch (TokenGenerationException ex) {
      if (LOG.isErrorEnabled()) {
        LOG.error("Token is invalid.", ex);
      }
      throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.JWT_TOKEN_GENERATION_ERROR,
          ApiErrorMessage.API_GENERIC_ERROR_MSG, ex);
    }
    
    UserEvent event = new UserEvent(
        fromCommentsApp ? EventKind.USER_REGISTERED_FROM_COMMENTS_APP : EventKind.USER_REGISTERED,
        requestUrl,
        user,
        organizationToken);
    eventPublisher.handle(event);
  }
  
  /**
   * Validates the organization ID: when logging in, the organization must exist,
   * otherwise the ID must be available.
   * 
   * @param organization The organization ID that will be checked.
   * 
   * @return {@link ValidationOrganizationDTO} The same request object, if the validation succeeds.
   */
  @PostMapping("/organization/validation")  
  @ResponseBody
  public ValidationOrganizationDTO validateOrganization(
      @RequestBody ValidationOrganizationDTO organization, HttpServletRequest request) {  
    // In login mode the organization must exist; otherwise it is reported as a field error on
    // organizationId. In sign-up mode the service checks that the id is free. The request object
    // is returned unchanged when both checks pass.
    requestValidator.validate(organization);
    boolean login = organization.isLogin();
    String orgId = organization.getOrganizationId();
    if (login) {
      organizationService.findOrganization(orgId).orElseThrow(() -> 
      new InputValidationException((new InputValidationError("organizationId", ApiErrorMessage.ORGANIZATION_NOT_FOUND.getMessageID(),
          ApiErrorMessage.ORGANIZATION_NOT_FOUND.getMessageContent(), "Not_empty", null, orgId))));
    } else {
      organizationService.validateOrganizationIdAvailable(orgId);
    }
    return organization;
  }
  
  /**
   * Accept an invitation to join an organization. 
   * 
   * @param token The JWT token in email.
   * 
   * @return The login page URL with a fragment describing the invitation state, 
   * or the login URL with the invalid token fragment in case the token is invalid.
   */
  @GetMapping("/organizations/accept-invitation")
  public String acceptInvitation(@RequestParam("token") String token) {
    String redirectUrl = "redirect:/login#accept-invitation";
    try {
      TokenInfo tokenInfo = jwtService.decodeToken(token);
      String organizationId = tokenInfo.getString(TokenClaim.ORGANIZATION);
      // Lowercased so it matches invitation keys stored with lowercase emails.
      String userEmail = tokenInfo.getString(TokenClaim.USER_EMAIL).toLowerCase(Locale.ENGLISH);
      // A missing invitation becomes null and is handled below.
      InvitedUser invitedUser = invitedUsersRepository.findById(new InvitedUserID(organizationId, userEmail)).orElseGet(() -> null);
      String organizationToken = null;
      try {
        TokenInfo orgTokenInfo = TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION, organizationId);
        // The organization token is built before the invitation is checked, so even the
        // invalid-invitation redirect can carry it. If it cannot be built, the method returns the
        // invalid-organization redirect at once.
        organizationToken = jwtService.encodeToken(orgTokenInfo);
      } catch (TokenGenerationException ex) {
        if (LOG.isErrorEnabled()) {
          LOG.error("Token for organization {} cannot be generated.", organizationId, ex);
        }
        redirectUrl = INVALID_ORGANIZATION_REDIRECT;
        return redirectUrl;
      }

      // A deleted organization or a missing invitation both lead to the invalid-invitation page,
      // with the organization token in o_token.
      if(organizationService.isDeleted(organizationId) || invitedUser == null) {
        redirectUrl = MessageFormat.format(INVALID_INVITATION_REDIRECT, organizationToken);
      } else {
        if(!registrationExpirationChecker.isExpiredWithinWeek(invitedUser.getDate().getTime())) {
          redirectUrl = MessageFormat.format(ACCEPT_INVITATION_REDIRECT, organizationToken, URLEncoder.encode(invitedUser.getId().getUserEmail(),StandardCharsets.UTF_8.toString()));
          
        } else {
          redirectUrl =  MessageFormat.format(INVALID_INVITATION_REDIRECT, organizationToken);
        }
      }
    } catch (TokenDecodeException | UnsupportedEncodingException e) {
      if (LOG.isErrorEnabled()) {
        LOG.error("Token is invalid.", e);
      }
      redirectUrl = INVALID_TOKEN_REDIRECT;
    }
    
    return redirectUrl;
  }
}
