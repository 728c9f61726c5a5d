/*
 * Serves the REST endpoints for organizations: looking up a name from a token, recovering
 * organization ids by email, reading and changing settings, deleting, restoring and renaming,
 * managing invitations and members, and reading the AI assistant flag. Most endpoints carry a
 * PreAuthorize role expression and then delegate to OrganizationService, turning entities into
 * DTOs through OrganizationDTOConverter. An invitation is stored as an InvitedUser row keyed by
 * organization id and email. A token carrying those two claims is then encoded and passed inside
 * an InviteEvent to the EventHandler. Inviting, resending and changing roles can first consult
 * LicenseService and fail with SubscriptionConstraintViolationException.
 */
package com.valtevik.webhelp.feedback.organization;

import com.valtevik.feedback.database.entities.InvitedUser;
import com.valtevik.feedback.database.entities.InvitedUserID;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.InvitedUsersRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedRequestException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionConstraintViolationException;
import com.valtevik.webhelp.feedback.captcha.CaptchaException;
import com.valtevik.webhelp.feedback.captcha.CaptchaService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.InviteEvent;
import com.valtevik.webhelp.feedback.event.RecoverOrganizationIdsEvent;
import com.valtevik.webhelp.feedback.license.LicenseService;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.user.upload.FileUploadService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * REST controller for organizations.
 *
 */
@RestController
public class OrganizationController {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(OrganizationController.class);

  /**
   * Role message pattern.
   */
  private static final String roleMessagePattern = "{0} (current role: {1})";

  /**
   * Supplies the logged-in User. Settings updates use it to match organizations, invitations use
   * it to record the inviter, and member removal uses it to verify the caller.
   */
  @Autowired
  private CurrentUserProviderImpl currentUserService;
  @Autowired
  private TokenManager tokenService;
  @Autowired
  private OrganizationService organizationService;
  @Autowired
  private PasswordEncoder passwordEncoder;
  @Autowired
  private CaptchaService captchaService;
  @Autowired
  private UserServiceImpl userService;
  @Autowired
  private EventHandler eventPublisher;
  @Autowired
  private InputValidator requestValidator;
  @Autowired
  private InvitedUsersRepository invitedUsersRepository;
  @Autowired
  private OrganizationDTOConverter converter;
  /**
   * The qualifier selects the FileUploadService bean that handles organization logos, so the store
   * and delete calls below act on logo files only.
   */
  @Autowired
  @Qualifier("organizationLogoUploadService")
  private FileUploadService logoStorageService;
  @Autowired
  private LicenseService licenseService;
  /**
   * Used as an instance only for the invitation expiry check; new timestamps in this class come
   * from the static DateUtils.currentTimeMillis instead.
   */
  @Autowired
  private DateUtils timeService;

  /**
   * Return the organization name for one organization.
   *
   * @param oToken Organization token.
   *
   * @return the organization name for an organization.
   */
  @GetMapping(path = "/api/organizations/name")
  public String getOrganizationName(@RequestParam(name = "o_token") final String oToken) {
    final Optional<Organization> organization;
    try {
      // The organization id is read from the token's ORGANIZATION claim. Any TokenDecodeException,
      // whether from a bad token or from a missing claim, becomes a BadRequestException.
      String orgId = tokenService.decodeToken(oToken).getString(TokenClaim.ORGANIZATION);
      organization = organizationService.findOrganization(orgId);
    } catch (final TokenDecodeException exception) {
      // Bad token or it has insufficient claims.
      throw new BadRequestException(ApiErrorMessage.ORGANIZATION_TOKEN_NOT_FOUND, exception);
    }

    // The not-found case is handled after the try block. A valid token naming an unknown
    // organization therefore gives EntityNotFoundException rather than the bad-token error.
    return organization.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND)).getName();
  }

  /**
   * Carries no PreAuthorize, so an unauthenticated caller may use it. The CAPTCHA check is the
   * only guard before the lookup by email.
   */
  @PostMapping(path = "/api/organizations/recover-organization")
  public RecoverOrganizationDTO recoverOrganization(
          @RequestBody RecoverOrganizationDTO recoverOrganizationDTO, HttpServletRequest request) {
    // Verify CAPTCHA token.
    final String captchaToken = recoverOrganizationDTO.getCaptchaToken();
    // The CAPTCHA token is verified against the caller's remote address, and the request stops
    // before any user lookup if verification fails.
    if (!captchaService.verify(captchaToken, request.getRemoteAddr())) {
      throw new CaptchaException();
    }

    // Produces one line for each user account that has this email. For example, organization id
    // "acme" with a converted role "R" becomes "acme (current role: R)".
    final var organizationIds = userService
            .findUsersByEmail(recoverOrganizationDTO.getEmailAddress())
            .stream()
            .map(u -> MessageFormat.format(roleMessagePattern,
                    u.getOrganization().getOrganizationId(),
                    converter.convertRole(u.getOrganizationRole()))
            )
            .collect(Collectors.toList());
    // The recovery event is raised only when at least one account matched. With no match, nothing
    // is sent.
    if (!organizationIds.isEmpty()) {
      final RecoverOrganizationIdsEvent event = new RecoverOrganizationIdsEvent(
              EventKind.USER_RECOVER_ORGANIZATION_IDS,
              request.getRequestURL().toString(),
              recoverOrganizationDTO.getEmailAddress(), organizationIds);

      eventPublisher.handle(event);
    }

    // The request DTO is returned unchanged whether or not any account matched, so the response
    // does not vary with the lookup result.
    return recoverOrganizationDTO;
  }

  /**
   * Load an organization settings based on id.
   *
   * @param organizationId Organization identifier.
   * @return the organization.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(path = "/api/organizations/{organizationId}/settings")
  public OrganizationDTO getOrganizationSettings(@PathVariable("organizationId") final String organizationId) {
    final Optional<Organization> organizationOptional;

    // The organization is loaded by the path id, which the PreAuthorize expression has already
    // checked for the admin role.
    organizationOptional = organizationService.findOrganization(organizationId);

    final Organization organization;
    if (organizationOptional.isPresent()) {
      organization = organizationOptional.get();
    } else {
      // A missing organization is answered with HTTP 404 and ENTITY_NOT_FOUND.
      throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND,
          ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }

    return converter.convertToOrganizationDTO(organization);
  }

  /**
   * Change organization settings
   *
   * @param organizationDTO Organization DTO.
   *
   * @return the new organization settings.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/organizations/{organizationId}/settings")
  public OrganizationDTO updateOrganizationSettings(OrganizationDTO organizationDTO) {
    // Find organization by id.
    Optional<Organization> organizationOptional = organizationService.getOrganizationById(organizationDTO.getId());
    // The id comes from the DTO body, not from the path variable. The PreAuthorize expression here
    // names only a role and no organization.
    final Organization orgBeforeChange = organizationOptional.isPresent() ? organizationOptional.get() : null;
    // The settings can only be changed for the organization of the current user.
    if (orgBeforeChange != null) {
      final Organization currentOrganization = currentUserService.getCurrentUser().getOrganization();
      // The request is refused when the current user has no organization or belongs to a different
      // one. This case returns the same 404 as a missing organization, so the two cannot be told
      // apart.
      if (currentOrganization == null || !Objects.equals(orgBeforeChange.getId(), currentOrganization.getId())) {
        throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND,
            ApiErrorMessage.ORGANIZATION_NOT_FOUND);
      }
    } else {
      throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND,
          ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }
    // Update organization settings.
    Organization organization = converter.convertToOrganization(organizationDTO, orgBeforeChange);

    // The logo is touched only when the DTO asks for it. This runs before saveOrganization so that
    // the new logo name is saved together with the other settings.
    if (organizationDTO.isUpdateLogo()) {
      var file = organizationDTO.getFile();
      saveLogo(organization, file);
    }
    organizationService.saveOrganization(organization);

    return converter.convertToOrganizationDTO(organization);
  }

  /**
   * A non-null file is stored under the organization's id, and the name returned by storage
   * becomes the logo. A null file with the update flag set means the current logo is deleted and
   * the field is cleared.
   */
  private void saveLogo(Organization organization, MultipartFile file) {
    if (file !=null) {
      logger.debug("Saving logo: {}", file.getOriginalFilename());
      String logoFileName = logoStorageService.store(organization.getId(), file);
      organization.setLogo(logoFileName);
      logger.debug("Logo saved successfuly");
    } else {
      logoStorageService.delete(organization.getLogo());
      organization.setLogo(null);
    }
  }

  /**
   * Delete the organization settings.
   *
   * @param organizationId the organization id.
   *
   * @return the organization that was deleted.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_OWNER')")
  @DeleteMapping(path = "/api/organizations/{organizationId}/settings")
  public OrganizationDTO deleteOrganization(@PathVariable("organizationId") String organizationId) {
    // The service deletes the organization and returns it, and that returned entity is what gets
    // converted for the response.
    Organization organization = organizationService.deleteOrganization(organizationId);
    return converter.convertToOrganizationDTO(organization);
  }

  /**
   * Restore organization.
   *
   * @param organizationId Organization id.
   *
   * @return the restored organization.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_OWNER')")
  @PutMapping(path = "/api/organizations/{organizationId}/recover")
  public OrganizationDTO restoreOrganization(@PathVariable("organizationId") String organizationId) {
    // Reactivation is left to the service, which returns the organization that is converted here.
    // Like deletion, it needs the owner role.
    Organization organization = organizationService.reactivateOrganization(organizationId);
    return converter.convertToOrganizationDTO(organization);
  }

  /**
   * Validate organization invitation properties.
   * @param organizationInvitationDTO - the organization DTO.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(path = "/api/organizations/invitation/validate")
  public void validateInvitation(@P("users") @RequestBody OrganizationInvitationDTO organizationInvitationDTO,
                                 HttpServletRequest request) {
    // The endpoint returns no body. Any rejection must come from the validator or from the
    // membership check, and the membership check runs only after the DTO has passed validation.
    requestValidator.validate(organizationInvitationDTO);
    organizationService.validateUsersNotInOrganization(organizationInvitationDTO.getOrganizationId(),
            organizationInvitationDTO.getEmails());

  }

  /**
   * Send an invitation to the given users.
   *
   * @param organizationInvitationDTO the organizationDTO.
   * @return the invited users.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/organizations/invitation/users")
  public List<InvitedUserDTO> inviteUsers(@P("users") @RequestBody OrganizationInvitationDTO organizationInvitationDTO,
                                      HttpServletRequest request) {
    final String organizationId = organizationInvitationDTO.getOrganizationId();

    // The license check covers the whole email list and the requested role before validation or
    // any write. A rejected batch therefore stores and sends nothing.
    if (!licenseService.isAllowed(organizationId, organizationInvitationDTO.getRole(),
        organizationInvitationDTO.getEmails())) {
      throw new SubscriptionConstraintViolationException();
    }

    final List<InvitedUser> invitedUsers = new ArrayList<>();
    requestValidator.validate(organizationInvitationDTO);
    // Each email is handled on its own. An address that already has an invitation for this
    // organization is skipped quietly and does not appear in the returned list.
    for (final String userEmail : organizationInvitationDTO.getEmails()) {
      // Verify if the invitation was already sent.
      final Optional<InvitedUser> invitation =
              invitedUsersRepository.findById(new InvitedUserID(organizationId, userEmail));
      if (!invitation.isPresent()) {
        // Send an invitation to an user.
        final User currentUser = currentUserService.getCurrentUser();
        // OrganizationRoles.valueOf needs the exact enum constant name and throws
        // IllegalArgumentException for any other string. The inviter id and the current time are
        // stored with the role.
        final InvitedUser invitedUser = new InvitedUser(new InvitedUserID(organizationId, userEmail),
                OrganizationRoles.valueOf(organizationInvitationDTO.getRole()), currentUser.getId(),
                new Timestamp(DateUtils.currentTimeMillis()));
        final InvitedUser resultUser = invitedUsersRepository.save(invitedUser);
        // Only a row that was saved and returned gets a token and an event, and only such a row is
        // added to the result.
        if (resultUser != null) {
          try {
            final TokenInfo tokenInfo = new TokenInfoBuilder()
                .withClaim(TokenClaim.ORGANIZATION, organizationId)
                .withClaim(TokenClaim.USER_EMAIL, userEmail)
                .build();

            // The invitation token carries the organization id and the invitee's email as claims.
            // These are the same two values that key the InvitedUser row.
            final String token = tokenService.encodeToken(tokenInfo);

            final InviteEvent inviteEvent = new InviteEvent(EventKind.ORGANIZATION_INVITE_USER,
                  request.getRequestURL().toString(), organizationId, userEmail, currentUser.getName(),
                  converter.convertRole(invitedUser.getRole()), token);

            // Handing the InviteEvent to the event handler is the step that delivers the
            // invitation. The request URL is passed along with it.
            eventPublisher.handle(inviteEvent);
            invitedUsers.add(resultUser);
          } catch (final TokenGenerationException exception) {
            // A token failure stops the loop with HTTP 500 and JWT_TOKEN_GENERATION_ERROR, so
            // emails later in the list are not processed.
            throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
                ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG, exception);
          }
        }
      }
    }
    return converter.convertInvitedUsersToDTO(invitedUsers);
  }

  /**
   * Remove an user from organization and anonymize it's data.
   *
   * @param memberDeletionDTO The user email information.
   *
   * @return the modified user.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @DeleteMapping(path = "/api/organizations/delete/member")
  public UserInfoDTO removeMember(@P("user") @RequestBody OrganizationDeletionDTO memberDeletionDTO) {
    final boolean isValid;
    final String verificationPassword = memberDeletionDTO.getVerificationPassword();
    final ApiErrorMessage errorMessage;
    // A missing verification value is rejected with 401 and FIELD_IS_REQUIRED before any lookup is
    // made.
    if (verificationPassword == null) {
      throw new ApiErrorException(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, ApiErrorMessage.FIELD_IS_REQUIRED);
    }

    // The member to remove must not be the organization owner.
    final User user = currentUserService.getCurrentUser();
    // Both the owner check and the later member lookup use the caller's own organization, not any
    // organization id from the request.
    if (organizationService.isOwner(memberDeletionDTO.getEmail(),
        user.getOrganization().getOrganizationId())) {
      throw new ApiErrorException(HttpStatus.CONFLICT, ApiErrorCode.USER_IS_ORGANIZATION_OWNER,
          ApiErrorMessage.USER_IS_ORGANIZATION_OWNER);
    }

    // Callers who logged in through OAuth confirm by entering their own email, compared with
    // exact, case-sensitive equals. Everyone else must enter a password that matches the stored
    // encoded one. The error message is chosen to match the branch taken.
    if (currentUserService.isOauthLogin()) {
      isValid = verificationPassword.equals(user.getEmail());
      errorMessage = ApiErrorMessage.INCORRECT_EMAIL_ADDRESS;
    } else {
      isValid = passwordEncoder.matches(verificationPassword, user.getPlatformCredentials().getPassword());
      errorMessage = ApiErrorMessage.INCORRECT_USER_PASSWORD;
    }

    if (isValid) {
      // The member is looked up by email within the caller's organization, and the service's
      // anonymized result is returned.
      final User removeUser = userService.getUserByEmail(
          memberDeletionDTO.getEmail(),
          user.getOrganization().getOrganizationId());

      return organizationService.anonymizeUser(removeUser);
    } else {
      throw new UnauthorizedRequestException(errorMessage);
    }
  }

  /**
   * Get all invited members.
   * @param organizationId - the organization id.
   * @param filter - User's attribute.
   *
   * @return the invited members list.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(path = "/api/organizations/{organizationId}/invited-users")
  public List<InvitedUserDTO> getInvitedUsers(
      @P("organizationId") @PathVariable("organizationId") @NotNull String organizationId,
      @P("filter") @RequestParam("filter") String filter) {
    // Listing and filtering are left entirely to the service. The filter is a required request
    // parameter.
    return organizationService.getInvitedMembers(organizationId, filter);
  }

  /**
   * Cancel the user invitation.
   * @param organizationId - the organization id.
   * @param emailAddress - the user email address.
   *
   * @return the cancelled invitation.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/organizations/{organizationId}/invited-users/cancel")
  public InvitedUserDTO cancelInvitation(@P("organizationId")
                                 @PathVariable("organizationId") @NotNull String organizationId,
                                 @P("email") @RequestBody String emailAddress) {
    final String userEmail = emailAddress.toLowerCase(Locale.ENGLISH);
    // Verify if the invitation was already sent.
    final InvitedUser user = invitedUsersRepository.findById(new InvitedUserID(organizationId,
                    userEmail))
            .orElseThrow(() -> new BadRequestException(ApiErrorMessage.ORGANIZATION_INVITATION_ALREADY_ACCEPTED_OR_CANCELLED));
    // The row is deleted first, and the response is then built from the entity instance that was
    // loaded before deletion.
    invitedUsersRepository.delete(user);
    return converter.convertInvitedUserToDTO(user);
  }

  /**
   * Resend invitation an user.
   * @param organizationId - the organization id.
   * @param emailAddress - the user email address.
   *
   * @return The invited user data.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/organizations/{organizationId}/invited-users/resend")
  public InvitedUserDTO resendInvitation(@P("organizationId")
                                        @PathVariable("organizationId") @NotNull
                                                  String organizationId,
                                        @P("email") @RequestBody String emailAddress,
                                        HttpServletRequest request) {
    String userEmail = emailAddress.toLowerCase(Locale.ENGLISH);
    // Verify if the invitation was already sent.
    InvitedUser user = invitedUsersRepository.findById(new InvitedUserID(organizationId,
                    userEmail))
            .orElseThrow(() -> new BadRequestException(ApiErrorMessage.ORGANIZATION_INVITATION_ALREADY_ACCEPTED_OR_CANCELLED));

    // The license is checked again only when timeService reports the stored invitation date as
    // expired within a week. That check uses the stored role and email, not values from the
    // request.
    if (timeService.isExpiredWithinWeek(user.getDate().getTime()) && !licenseService.isAllowed(organizationId,
            user.getRole().name(),
            Arrays.asList(user.getId().getUserEmail()))) {
      throw new SubscriptionConstraintViolationException();
    }
    // Resending resets the invitation date to now, so later expiry checks count from this resend.
    user.setDate(new Timestamp(DateUtils.currentTimeMillis()));
    InvitedUser resultUser = invitedUsersRepository.save(user);
    if (resultUser != null) {
      // Send invitation email again
      final User invitedByUser = userService.getUserById(resultUser.getInvitedByUserId());
      // Send an invitation to an user.
      try {
        // Create invitation token.
        final TokenInfo tokenInfo = new TokenInfoBuilder()
                .withClaim(TokenClaim.ORGANIZATION, organizationId)
                .withClaim(TokenClaim.USER_EMAIL, userEmail)
                .build();

        // A fresh token is encoded with the same two claims used when the invitation was first
        // sent.
        final String token = tokenService.encodeToken(tokenInfo);

        final InviteEvent inviteEvent = new InviteEvent(EventKind.ORGANIZATION_INVITE_USER,
                request.getRequestURL().toString(), organizationId, userEmail,
                invitedByUser.getName(), converter.convertRole(resultUser.getRole()), token);

        eventPublisher.handle(inviteEvent);
      } catch (final TokenGenerationException exception) {
        // A token failure gives HTTP 500. The refreshed date has already been saved at this point,
        // but no email has been sent.
        throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR,
                ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG, exception);
      }
    }
    return converter.convertInvitedUserToDTO(resultUser);
  }

  /**
   * Update user role.
   * @param organizationId - the organization id.
   * @param role - The new role.
   *
   * @return The updated user information.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/organizations/{organizationId}/members")
  public UserInfoDTO updateMemberRole(@P("organizationId")
                                     @PathVariable("organizationId") @NotNull String organizationId,
                                     @P("newUserRole") @RequestBody OrganizationUserRoleDTO role,
                                     HttpServletRequest request) {
    // The license is checked for the new role and the member's email before the DTO is validated,
    // and the service change runs only after both pass.
    if (!licenseService.isAllowed(organizationId, role.getRole(),
        Arrays.asList(role.getUser().getEmail()))) {
      throw new SubscriptionConstraintViolationException();
    }
    requestValidator.validate(role);
    // The request URL is passed so the service can use it for anything it sends about the role
    // change.
    return organizationService.changeUserRole(role, organizationId, request.getRequestURL().toString());
  }

  /**
   * Load list of members.
   *
   * @param organizationId Organization identifier.
   * @param pageNr  the page index.
   * @param limit   the members maximum number.
   * @param filter  the filter string.
   * @return a list of organization members.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(path = "/api/organizations/{organizationId}/members")
  public MembersResultDTO listMembers(@P("organizationId") @PathVariable("organizationId") @NotNull String organizationId,
                           @P("pageNr") @RequestParam("pageNr") Integer pageNr,
                           @P("limit") @RequestParam("limit") Integer limit,
                           @P("filter") @RequestBody(required = false) String filter) {

    // POST is used so that the filter can travel in the body. The body is optional, so the filter
    // may be null when it reaches the service.
    return organizationService.getMembers(organizationId, pageNr, limit, filter);
  }

  /**
   * Count number of members in the Organization.
   *
   * @param organizationId Organization identifier.
   *
   * @return the number of members.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(path = "/api/organizations/{organizationId}/members/count")
  public long countMembers(@PathVariable("organizationId") String organizationId) {
    // The count comes straight from the service, without paging or filtering.
    return organizationService.countOrganizationMembers(organizationId);
  }

  /**
   * Rename organization.
   *
   * @param organizationId   current organization id.
   * @param newOrganizationId new organization id.
   * @return new organization.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_OWNER')")
  @PutMapping(path = "/api/organizations/{organizationId}/rename")
  public OrganizationDTO renameOrganization(@PathVariable("organizationId") String organizationId,
                                            @RequestParam("newOrganizationId") String newOrganizationId) {
    // Availability of the new id is checked first, so the rename is attempted only for an id the
    // service accepts.
    organizationService.validateOrganizationIdAvailable(newOrganizationId);

    // The service returns the organization under its new id, and that entity is what the response
    // describes.
    Organization organization = organizationService.changeOrganizationId(organizationId, newOrganizationId);
    return converter.convertToOrganizationDTO(organization);
  }

  /**
   * Get chatbot support for an organization.
   *
   * @param organizationId Organization ID.
   *
   * @return chatbot support
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(path = "/api/organizations/{organizationId}/chatbot_support")
  public Boolean getChatbotSupport(
      @P("organizationId") @PathVariable("organizationId") @NotNull String organizationId) {

    // Answers at the organization level for callers with the organization admin role.
    return organizationService.isAiAssistantEnabled(organizationId);
  }

  /**
   * Get chatbot support for a site.
   *
   * @param organizationId Organization ID.
   *
   * @return chatbot support
   */
  @PreAuthorize("hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(path = "/api/organizations/{organizationId}/sites/{siteId}/chatbot_support")
  public Boolean getSiteChatbotSupport(
      @P("organizationId") @PathVariable("organizationId") @NotNull String organizationId,
      @P("siteId") @PathVariable("siteId") @NotNull Integer siteId) {

    // Authorization is decided by site id and the site admin role, but the answer is the
    // organization-wide flag. The siteId is used only in the PreAuthorize expression.
    return organizationService.isAiAssistantEnabled(organizationId);
  }
}
