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
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.CannotRegisterUserException;
import com.valtevik.webhelp.feedback.api.error.DuplicateOrganizationException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.InvalidEmailTokenException;
import com.valtevik.webhelp.feedback.recaptcha.InvalidRecaptchaException;
import com.valtevik.webhelp.feedback.recaptcha.RecaptchaValidator;
import com.valtevik.webhelp.feedback.events.EventDispatcher;
import com.valtevik.webhelp.feedback.events.UserEventType;
import com.valtevik.webhelp.feedback.event.UserEvent;
import com.valtevik.webhelp.feedback.event.UserRegisteredEvent;
import com.valtevik.webhelp.feedback.validation.RequestValidator;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.security.LogoutHandler;
import com.valtevik.webhelp.feedback.security.SecurityConstants;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.transaction.Transactional;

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

@Controller
public class RegistrationController {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(RegistrationController.class);

  /**
   * The user service.
   */
  @Autowired
  private UserService userService;

  /**
   * The organization service.
   */
  @Autowired
  private com.valtevik.webhelp.feedback.organization.OrganizationService organizationService;

  /**
   * Helps to transform user entities to DTOs.
   */
  @Autowired
  private UserDTOConverter userDTOConverter;

  /**
   * The object which verifies the inputs for the received requests.
   */
  @Autowired
  private RequestValidator requestValidator;

  /**
   * The token service.
   */
  @Autowired
  private TokenService tokenService;

  /**
   * Helps to check if a date is expired.
   */
  @Autowired
  private DateUtils expirationChecker;

  /**
   * The service which verifies the recaptchas.
   */
  @Autowired
  private RecaptchaValidator captchaService;

  /**
   * The event publisher.
   */
  @Autowired
  private EventDispatcher eventPublisher;

  /**
   * Stores invited users.
   */
  @Autowired
  private InvitedUsersRepository invitedUsersRepository;


  /**
   * The redirect for invalid tokens.
   */
  private static final String INVALID_TOKEN_URL = "redirect:/login#invalid-token";

  /**
   * The redirect for invitations which are expired or not found.
   */
  private static final String INVALID_INVITATION_URL = "redirect:/login?o_token={0}#invalid-invitation";

  /**
   * The redirect for invitations of organizations for which a token cannot be generated.
   */
  private static final String INVALID_ORGANIZATION_URL = "redirect:/login#invalid-organization";

  /**
   * The redirect for valid invitations.
   */
  private static final String ACCEPT_INVITATION_URL = "redirect:/login?o_token={0}&email_address={1}#accept-invitation";

  /**
   * End point for registering a user.
   *
   * @param userDTO  The information of the user who registers.
   * @param request  The request.
   * @param response The response.
   *
   * @return The details of the registered user.
   */
  @PostMapping("/user/registration")
  @ResponseBody
  @Transactional
  public UserInfoDTO registerUser(@RequestBody final RegisterUserDTO userDTO,
      HttpServletRequest request, HttpServletResponse response) {

    // Check if the provided data is correct and the user is not a bot.
    requestValidator.validate(userDTO);
    if (!captchaService.verify(userDTO.getCaptchaToken(), request.getRemoteAddr())) {
      throw new InvalidRecaptchaException();
    }

    boolean invitedUserRegistration = userDTO.getOrganizationToken() != null;
    Organization requiredOrganization;
    if (!invitedUserRegistration) {
      // New user registration. So this user will have the organization owner role.
      // Check if the organization Id is available.
      Optional<Organization> existingOrganization =
          organizationService.findOrganization(userDTO.getOrganizationId());
      if (existingOrganization.isPresent()) {
        throw new DuplicateOrganizationException();
      }

      // The organization is available; create a new one.
      requiredOrganization =
          organizationService.createOrganization(userDTO.getOrganizationId(), userDTO.getEmail());
    } else {
      try {
        // Invited user registration. Search the provided organization.
        final String requiredOrganizationId = (String) tokenService
            .decodeToken(userDTO.getOrganizationToken()).getClaim(ClaimName.ORGANIZATION);
        requiredOrganization = organizationService.findOrganization(requiredOrganizationId)
            .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
      } catch (TokenDecodingException tde) {
        throw new BadRequestException(ApiErrorMessage.ORGANIZATION_TOKEN_NOT_FOUND, tde);
      }
    }

    if (requiredOrganization == null) {
      throw new CannotRegisterUserException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }

    // Check if the user was invited to register to an organization.
    InvitedUser invitedUser = null;
    Optional<InvitedUser> invitedUserOptional =
        invitedUsersRepository.findById(new InvitedUserID(requiredOrganization.getOrganizationId(),
            userDTO.getEmail()));

    OrganizationRoles role;
    if (invitedUserOptional.isPresent() && invitedUserRegistration) {
      role = OrganizationRoles.ROLE_ORGANIZATION_MEMBER;

      invitedUser = invitedUserOptional.get();
      role = invitedUser.getRole();
    } else if (invitedUserRegistration) {
      role = OrganizationRoles.ROLE_ORGANIZATION_MEMBER;
    } else {
      // This user will be the organization owner.
      role = OrganizationRoles.ROLE_ORGANIZATION_OWNER;
    }
    User userToRegister =
        userDTOConverter.convertFromUserDTO(userDTO, requiredOrganization, role,
            invitedUser != null);

    User connectedUser = userService.createUser(userToRegister, requiredOrganization.getOrganizationId());
    UserInfoDTO userInfoDTO = null;
    if (connectedUser != null) {
      // The user account was created.
      userInfoDTO = userDTOConverter.convertToUserDTO(connectedUser);
      if (invitedUser != null) {
        invitedUsersRepository.delete(invitedUser);

        FeedbackUserPrincipal userPrincipal =
            new FeedbackUserPrincipal(connectedUser, false);
        // Authenticate user
        UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userPrincipal,
            userDTO.getPassword(), userPrincipal.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);
      } else {
        sendRegistrationEvent(request.getRequestURL().toString(), userInfoDTO,
            invitedUserRegistration, userDTO.getAuthOriginToken());
      }
    } else {
      // The user account already exists.
      final User nonConfirmedNonExistingUser = userService.findUser(userToRegister.getEmail(),
          userToRegister.getOrganization().getOrganizationId());
      userInfoDTO = userDTOConverter.convertToUserDTO(nonConfirmedNonExistingUser);
      try {
        String jwtToken = userService.generateUserToken(nonConfirmedNonExistingUser);
        if (jwtToken != null) {
          String orgToken = null;
          String cameFromCommentsApp = null;
          try {
            String orgId = (String) tokenService.decodeToken(userDTO.getOrganizationToken())
                .getClaim(ClaimName.ORGANIZATION);
            TokenInfo tokenInfo =
                TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION, orgId);
            orgToken = tokenService.encodeToken(tokenInfo);
          } catch (TokenDecodingException tde) {
            throw new BadRequestException(ApiErrorMessage.ORGANIZATION_NOT_FOUND, tde);
          }

          try {
            if (userDTO.getAuthOriginToken() != null) {
              String pageURL = (String) tokenService.decodeToken(userDTO.getAuthOriginToken())
                  .getClaim(ClaimName.PAGE_URL);
              String authOrigin = (String) tokenService.decodeToken(userDTO.getAuthOriginToken())
                  .getClaim(ClaimName.AUTH_ORIGIN);
              TokenInfo tokenInfo = new TokenInfoBuilder()
                  .withClaim(ClaimName.AUTH_ORIGIN, authOrigin)
                  .withClaim(ClaimName.PAGE_URL, pageURL)
                  .build();
              cameFromCommentsApp = tokenService.encodeToken(tokenInfo);
            }
          } catch (TokenDecodingException tde) {
            throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, tde);
          }
          UserRegisteredEvent userRegisteredEvent =
              new UserRegisteredEvent(UserEventType.USER_ALREADY_REGISTERED, 
                  request.getRequestURL().toString(), userInfoDTO, orgToken, cameFromCommentsApp, jwtToken);
          
          eventPublisher.dispatch(userRegisteredEvent);
        }
      } catch (TokenEncodingException e) {
        throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
            ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
      }
    }

    if (connectedUser == null || invitedUser == null) {
      LogoutHandler.logout(request, response);
    }

    return userInfoDTO;
  }

  /**
   * End point to send again the account confirmation email.
   * 
   * @param jwtToken JWT token
   * @param request  The request
   */
  @ApiOperation("End point to send again the account confirmation email.")
  @ApiResponses({@ApiResponse(code = 400, message = "The JWT token cannot be decoded."),
      @ApiResponse(code = 204,
          message = "The account confirmation email was resend to the given email address.")})
  @PostMapping("/user/registration/resend-confirmation")
  @Transactional
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void resendConfirmation(
      @ApiParam(value = "JWT token which contains the email address.",
          required = true) @RequestBody final String jwtToken,
      HttpServletRequest request) {
    try {
      TokenInfo tokenInfo = tokenService.decodeToken(jwtToken);
      final String userEmail = (String) tokenInfo.getClaim(ClaimName.USER_EMAIL);
      String organizationId = (String) tokenInfo.getClaim(ClaimName.ORGANIZATION);

      User connectedUser = userService.findUser(userEmail, organizationId);

      sendRegistrationEvent(request.getRequestURL().toString(),
          userDTOConverter.convertToUserDTO(connectedUser), false, null);
    } catch (TokenDecodingException e) {
      throw new InvalidEmailTokenException(e);
    }
  }

  /**
   * Confirms the registration of a user from the link sent by email.
   *
   * @param jwtToken The JWT token sent in email url.
   * @return A view which presents to the user the email confirmation link was expired or the user
   *         account was confirmed.
   */
  @GetMapping("/user/registration/confirm")
  public String confirmRegistration(@RequestParam("token") final String jwtToken) {
    String redirectUrl = "redirect:/login#token-confirmed";
    try {
      TokenInfo tokenInfo = tokenService.decodeToken(jwtToken);
      Integer userId = (Integer) tokenInfo.getClaim(ClaimName.USER_ID);
      Long tokenCreationDate = (Long) tokenInfo.getClaim(ClaimName.CREATION_DATE);
      String organizationId = (String) tokenInfo.getClaim(ClaimName.ORGANIZATION);

      User user = userService.findUserById(userId);
      PlatformCredentials credentials = user.getPlatformCredentials();

      // Check if the user has platform credentials
      if (credentials != null) {
        // The token is valid so a organization token can be generated.
        String organizationToken = null;
        try {
          TokenInfo orgTokenInfo =
              TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION, organizationId);
          organizationToken = tokenService.encodeToken(orgTokenInfo);
        } catch (TokenEncodingException tee) {
          if (logger.isErrorEnabled()) {
            logger.error("Token for organization {} cannot be generated.", organizationId, tee);
          }
          redirectUrl = INVALID_TOKEN_URL;
        }

        if (organizationToken != null) {
          MultiValueMap<String, String> params = new LinkedMultiValueMap<>(2);
          params.add("o_token", organizationToken);

          Optional.ofNullable((String) tokenInfo.getClaim(ClaimName.AUTH_ORIGIN))
              .ifPresent(authOrigin -> params.add("auth_origin", authOrigin));

          String fragment = null;
          String status = credentials.getStatus();
          if ("created".equalsIgnoreCase(status)
              && user.getOrganization().getOrganizationId().equals(organizationId)
              && !expirationChecker.isRegistrationExpired(tokenCreationDate)) {
            // The user with given email exists in the organization and the registration link was
            // not expired and the user was not already confirmed.

            // Confirm the registration.
            credentials.setStatus("validated");
            userService.updatePlatformCredentials(credentials);
            fragment = "token-confirmed";
          } else if (!"validated".equalsIgnoreCase(status)) {
            // The registration link is invalid.
            params.clear();
            userService.deleteUser(user);
            fragment = "invalid-token";
          }

          redirectUrl = MessageFormat
              .format("redirect:{0}",
                  UriComponentsBuilder.fromPath(SecurityConstants.LOGIN_URL).queryParams(params)
                      .fragment(fragment).build().toUriString());
        }
      } else {
        // Invalid token: Delete user which was already created.
        userService.deleteUser(user);

        redirectUrl = INVALID_TOKEN_URL;
      }
    } catch (TokenDecodingException tde) {
      if (logger.isErrorEnabled()) {
        logger.error("Token is invalid.", tde);
      }
      redirectUrl = INVALID_TOKEN_URL;
    }

    return redirectUrl;
  }

  /**
   * Fires an event to send the registration confirmation email.
   *
   * @param requestURL    The request URL.
   * @param userInfo      The user information.
   * @param hasOrgToken   If the user tried to register with an organization invitation link.
   * @param auth_origin   The authentication origin token.
   */
  private void sendRegistrationEvent(String requestURL, UserInfoDTO userInfo, boolean hasOrgToken,
      String auth_origin) {
    String confirmRegistrationToken = null;
    try {
      TokenInfoBuilder tokenInfoBuilder = new TokenInfoBuilder()
          .withClaim(ClaimName.USER_ID, userInfo.getUserId())
          .withClaim(ClaimName.CREATION_DATE, System.currentTimeMillis())
          .withClaim(ClaimName.ORGANIZATION, userInfo.getOrganizationID())
          .withClaim(ClaimName.AUTH_ORIGIN, auth_origin);

      confirmRegistrationToken = tokenService.encodeToken(tokenInfoBuilder.build());
    } catch (TokenEncodingException tee) {
      if (logger.isErrorEnabled()) {
        logger.error("Token is invalid.", tee);
      }
      throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
          ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG, tee);
    }
    
    UserEvent userEvent = new UserEvent(hasOrgToken ? UserEventType.USER_REGISTERED_FROM_COMMENTS_APP : UserEventType.USER_REGISTERED,
        requestURL, userInfo, confirmRegistrationToken);
    eventPublisher.dispatch(userEvent);
  }

  /**
   * Verifies the organization ID.
   * 
   * @param organization The organization ID as received from the frontend.
   * @param request      The request.
   * 
   * @return The organization received from the frontend.
   */
  @PostMapping(value = "/organization/validation")
  @ResponseBody
  public ValidationOrganizationDTO validateOrganization(
      @RequestBody final ValidationOrganizationDTO organization, HttpServletRequest request) {
    requestValidator.validate(organization);
    
    final boolean login = organization.isLogin();
    final String organizationId = organization.getOrganizationId();
    if (login) {
      // Validate if the organization exists
      organizationService.findOrganization(organizationId)
          .orElseThrow(() -> new InputValidationException(new InputValidationError("organizationId",
              ApiErrorMessage.ORGANIZATION_NOT_FOUND.getMessageID(),
              ApiErrorMessage.ORGANIZATION_NOT_FOUND.getMessageContent(), "Not_empty", null,
              organizationId)));
    } else {
      // Validate if the organization is available
      organizationService.validateOrganizationIdAvailable(organizationId);
    }

    return organization;
  }

  /**
   * Validates an invitation link and redirects to the login page.
   *
   * @param jwtToken The JWT token sent in email url.
   * @return A view which presents to the user whether the invitation link is valid.
   */
  @GetMapping("/organizations/accept-invitation")
  public String acceptInvitation(@RequestParam("token") final String jwtToken) {
    String redirectToUrl = "redirect:/login#accept-invitation";
    String redirectUrl = redirectToUrl;
    try {
      TokenInfo tokenInfo = tokenService.decodeToken(jwtToken);
      final String organizationId = (String) tokenInfo.getClaim(ClaimName.ORGANIZATION);
      final String userEmail = (String) tokenInfo.getClaim(ClaimName.USER_EMAIL);
      
      // Find the invitation of the user.
      InvitedUser invitedUser = invitedUsersRepository
          .findById(new InvitedUserID(organizationId, userEmail)).orElseGet(() -> null);

      // The token is valid so a organization token can be generated.
      String organizationToken = null;
      try {
        TokenInfo orgTokenInfo =
            TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION, organizationId);
        organizationToken = tokenService.encodeToken(orgTokenInfo);
      } catch (TokenEncodingException tee) {
        if (logger.isErrorEnabled()) {
          logger.error("Token for organization {} cannot be generated.", organizationId, tee);
        }
        return INVALID_ORGANIZATION_URL;
      }


      if (!organizationService.isDeleted(organizationId) && invitedUser != null) {
        final boolean expiredInvitation =
            expirationChecker.isInvitationExpired(invitedUser.getDate().getTime());
        // Make sure the invitation is not expired
        if (expiredInvitation) {
          redirectToUrl = MessageFormat.format(INVALID_INVITATION_URL, organizationToken);
        } else {
          redirectToUrl = MessageFormat.format(ACCEPT_INVITATION_URL, organizationToken,
              URLEncoder.encode(invitedUser.getId().getUserEmail(), StandardCharsets.UTF_8.toString()));
        }
      } else {
        redirectToUrl = MessageFormat.format(INVALID_INVITATION_URL, organizationToken);
      }
      
      redirectUrl = redirectToUrl;
    } catch (TokenDecodingException | UnsupportedEncodingException tde) {
      if (logger.isErrorEnabled()) {
        logger.error("Token is invalid.", tde);
      }
      
      redirectUrl = INVALID_TOKEN_URL;
    }

    return redirectUrl;
  }
}
