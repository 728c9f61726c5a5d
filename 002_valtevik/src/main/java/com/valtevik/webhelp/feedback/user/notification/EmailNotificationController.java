/*
 * REST endpoints under /api read, create, update and delete a user's email notification settings,
 * both the global set and per-site copies, and also handle token-based unsubscribe and the
 * feedback-related notification settings. The current-user endpoints resolve the authenticated
 * user and then call the matching endpoint that takes a user ID, so both paths share one
 * implementation. Every per-site endpoint calls checkSiteAccess before touching stored settings.
 * NotificationSettingsService handles persistence, and NotificationsDTOConverter maps between the
 * entities and the DTOs sent to and from clients.
 */
package com.valtevik.webhelp.feedback.user.notification;

import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedAccessException;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handle operations with email notifications.
 * 
 */
@RestController
@RequestMapping("/api")
public class EmailNotificationController {
 
  private static final Logger logger = LoggerFactory.getLogger(EmailNotificationController.class);
 
  /**
   * Holds the global and per-site notification entities, and also supplies the user and
   * application-notification lookups used below.
   */
  @Autowired
  private NotificationSettingsService notificationSettingsService;
  /**
   * Decodes unsubscribe tokens into their user, site and notification-source claims.
   */
  @Autowired
  private TokenManager tokenManager;
  @Autowired
  private InputValidator inputValidator;
  /**
   * Supplies the role and organization site lists that checkSiteAccess matches against.
   */
  @Autowired
  private SiteService siteService;
  /**
   * Resolves the user of the current request; it is used only by the endpoints that take no user
   * ID.
   */
  @Autowired
  private CurrentUserProviderImpl currentUserProvider;
  
  /**
   * Get email notification preferences for the current authenticated user.
   * 
   * @return The current user email notification preferences.
   */
  @GetMapping(value="/users/email-notifications")
  @ApiOperation(
      value = "Get email notification preferences for the current authenticated user.",
      notes = "Get email notification preferences for the current authenticated user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  @ApiResponses(value = {
      @ApiResponse(code = 401, message = "Cannot read email notifications. There is no user authenticated."),
      @ApiResponse(code = 404, message = "User email address could not be found."),
      @ApiResponse(code = 404, message = "Cannot get email notifications because there is no user with the given ID.")
  })
  public @ResponseBody EmailNotificationsDTO getCurrentUserEmailNotifications() {
    // With no authenticated user, the Optional is empty and the request fails with
    // UnauthorizedAccessException carrying the read-specific message; the write endpoint uses its
    // own write message.
    User existingUser = currentUserProvider.findAuthenticatedUser()
        .orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.EMAIL_NOTIFICATIONS_READ_ERROR_NO_USER_AUTHENTICATED));
    logger.debug("Current connected user: '{}'", existingUser);
    // Calls the user-ID variant directly with the resolved ID, so both routes return the same DTO
    // built the same way.
    return getUserEmailNotifications(existingUser.getId());
  }
 
  /**
   * Get email notification preferences of the provided user.
   * 
   * @param userId ID of the user whose notification settings are requested.
   * @return The user email notification settings.
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @GetMapping(value="/users/{userID}/email-notifications")
  @ApiOperation(
      value = "Get email notification preferences for a platform user.",
      notes = "Get email notification preferences for a platform user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "Cannot get email notifications because there is no user with the given ID.")
  })
  public @ResponseBody EmailNotificationsDTO getUserEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0", required = true) @PathVariable("userID") @P("userID") Integer userId) {
    logger.debug("Get email notifications for user: '{}'", userId);
    // Reads the user's global notification entity, which is the set that per-site settings are
    // copied from on creation.
    EmailNotifications notifications = notificationSettingsService.getEmailNotifications(userId);
    return NotificationsDTOConverter.convertFromUser(notifications);
  }
 
  /**
   * Get email notification preferences of the provided user, on the provided site.
   * 
   * @param userId ID of the user whose notification settings are requested.
   * @param siteId ID of the site.
   * @return The user email notification settings, on the provided site.
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @GetMapping(value="/users/{userID}/sites/{siteID}/email-notifications")
  @ApiOperation(
      value = "Get email notification preferences of a specific site for a platform user.",
      notes = "Get email notification preferences of a specific site for a platform user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "Cannot get email notifications because there is no user or site with the given ID.")
  })
  public EmailNotificationsDTO getUserSiteEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0", required = true) @PathVariable("userID") @P("userID")  Integer userId,
      @ApiParam(value = "The site ID.", example = "0", required = true) @PathVariable("siteID") Integer siteId) {
    // The access check runs before any settings are read, so a site that is neither among the
    // user's role sites nor in the user's organization fails with SITE_NOT_FOUND and nothing is
    // fetched.
    checkSiteAccess(userId, siteId);
    logger.debug("Get site email notifications for user: '{}' and site: '{}'", userId, siteId);
    UserSiteEmailNotifications notifications = notificationSettingsService.getUserSiteEmailNotifications(userId, siteId);
    // Per-site entities use their own converter method, separate from convertFromUser, though both
    // return the same EmailNotificationsDTO type.
    return NotificationsDTOConverter.convertFromUserSite(notifications);
  }
  
  /**
   * Create email notification preferences of a specific site for a platform user.
   * 
   * @param userId ID of the user whose site notification settings are created.
   * @param siteId ID of the site.
   * @return The user email notification settings, on the provided site.
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @PostMapping(value="/users/{userID}/sites/{siteID}/email-notifications")
  @ApiOperation(
      value = "Create email notification preferences of a specific site for a platform user.",
      notes = "Create email notification preferences of a specific site for a platform user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  public EmailNotificationsDTO createUserSiteEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0", required = true) @PathVariable("userID") @P("userID")  Integer userId,
      @ApiParam(value = "The site ID.", example = "0", required = true) @PathVariable("siteID") Integer siteId) {
    // Checked before creation, so per-site settings are only ever created for a site the user can
    // reach through a role or the organization.
    checkSiteAccess(userId, siteId);
    logger.debug("Create site email notifications for user: '{}' and site: '{}'", userId, siteId);

    // New per-site settings start as a copy of the user's current global settings rather than from
    // a request body; this endpoint takes no body.
    EmailNotifications userEmailNotifications = notificationSettingsService.getEmailNotifications(userId);
    // Each of the twenty flags below is copied one by one from the global entity; a flag added to
    // the entities but not copied here keeps whatever value a new UserSiteEmailNotifications
    // starts with.
    UserSiteEmailNotifications notifications = new UserSiteEmailNotifications();
    notifications.setUserId(userId);
    notifications.setSiteId(siteId);
    notifications.setUserNotifications(userEmailNotifications.getUserNotifications());
    notifications.setCommentReply(userEmailNotifications.getCommentReply());
    notifications.setPageComment(userEmailNotifications.getPageComment());
    notifications.setMemberCommentResolved(userEmailNotifications.getMemberCommentResolved());
    notifications.setModeratorNotifications(userEmailNotifications.getModeratorNotifications());
    notifications.setCommentAddedNeedsModeration(userEmailNotifications.getCommentAddedNeedsModeration());
    notifications.setCommentApproved(userEmailNotifications.getCommentApproved());
    notifications.setCommentAdded(userEmailNotifications.getCommentAdded());
    notifications.setCommentEdited(userEmailNotifications.getCommentEdited());
    notifications.setCommentDeleted(userEmailNotifications.getCommentDeleted());
    notifications.setCommentRejected(userEmailNotifications.getCommentRejected());
    notifications.setCommentRestored(userEmailNotifications.getCommentRestored());
    notifications.setCommentResolved(userEmailNotifications.getCommentResolved());
    notifications.setCommentReopened(userEmailNotifications.getCommentReopened());
    notifications.setAdminNotifications(userEmailNotifications.getAdminNotifications());
    notifications.setSiteEdited(userEmailNotifications.getSiteEdited());
    notifications.setSiteDeleted(userEmailNotifications.getSiteDeleted());
    notifications.setVersionAdded(userEmailNotifications.getVersionAdded());
    notifications.setVersionEdited(userEmailNotifications.getVersionEdited());
    notifications.setVersionDeleted(userEmailNotifications.getVersionDeleted());

    // The saved entity returned by the service, not the locally built one, is converted, so the
    // response shows what was actually stored.
    UserSiteEmailNotifications createdNotifications = notificationSettingsService.saveUserSiteEmailNotifications(notifications);
    return NotificationsDTOConverter.convertFromUserSite(createdNotifications);
  }
  
  /**
   * Delete email notification preferences of a specific site for a platform user.
   * 
   * @param userId ID of the user whose site notification settings are deleted.
   * @param siteId ID of the site.
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @DeleteMapping(value="/users/{userID}/sites/{siteID}/email-notifications")
  @ApiOperation(
      value = "Create email notification preferences of a specific site for a platform user.",
      notes = "Create email notification preferences of a specific site for a platform user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  public void deleteUserSiteEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0", required = true) @PathVariable("userID") @P("userID")  Integer userId,
      @ApiParam(value = "The site ID.", example = "0", required = true) @PathVariable("siteID") Integer siteId) {
    // Same access rule as the other per-site endpoints; an unreachable site fails before any
    // delete is attempted, and success returns no body.
    checkSiteAccess(userId, siteId);
    logger.debug("Delete site email notifications for user: '{}' and site: '{}'", userId, siteId);
    notificationSettingsService.deleteUserSiteEmailNotifications(userId, siteId);
  }
  
  /**
   * Update the email notification options for the current authenticated user.
   * 
   * @param emailNotificationsDTO New email notification options.
   * @return The updated notifications.
   * 
   */
  @PutMapping(value="/users/email-notifications")
  @ApiOperation(
      value = "Update the email notification options for the current authenticated user.",
      notes = "Update the email notification options for the current authenticated user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  @ApiResponses(value = {
      @ApiResponse(code = 401, message = "Cannot write email notifications. There is no user authenticated."),
      @ApiResponse(code = 404, message = "User email address could not be found."),
      @ApiResponse(code = 404, message = "Cannot write email notifications. There is no user with the specified ID.")
  })
  public @ResponseBody EmailNotificationsDTO updateCurrentUserEmailNotifications(
      @ApiParam(value = "The new email notification options.", required = true) @RequestBody EmailNotificationsDTO emailNotificationsDTO) {
    // The body is checked before the user is resolved, so an invalid body is rejected even when no
    // one is authenticated.
    inputValidator.validate(emailNotificationsDTO);
    // An absent user fails here with the write-specific message, and the resolved ID is then
    // passed on to the user-ID endpoint below.
    User existingUser = currentUserProvider.findAuthenticatedUser()
        .orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER_AUTHENTICATED));
    return updateUserEmailNotifications(existingUser.getId(), emailNotificationsDTO);
  }
 
  /**
   * Update the email notification options for a specified user.
   * 
   * @param userId ID of the user whose notification settings are written.
   * @param emailNotificationsDTO New email notification options.
   * @return The updated notifications.
   * 
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @PutMapping(value="/users/{userID}/email-notifications")
  @ApiOperation(
      value = "Update the email notification options for a specified user.",
      notes = "Update the email notification options for a specified user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "Cannot write email notifications. There is no user with the specified ID.")
  })
  public @ResponseBody EmailNotificationsDTO updateUserEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0") @PathVariable("userID") @P("userID") Integer userId,
      @ApiParam(value = "The new email notification options.") @RequestBody EmailNotificationsDTO emailNotificationsDTO) {
    // Validation comes first, so an invalid body never reaches the converter or the service.
    inputValidator.validate(emailNotificationsDTO);
    
    logger.debug("Put email-notifications for user: '{}'", userId);
    // The path user ID goes both to the converter, together with the DTO, and to the service as
    // the user whose settings are updated.
    EmailNotifications emailNotifications = notificationSettingsService.updateEmailNotifications(userId,
        NotificationsDTOConverter.convertFromUserDTO(emailNotificationsDTO, userId));
    // Logs the entity returned by the service, which is what gets converted and sent back.
    logger.debug("Updated user notif: {}", emailNotifications);
    
    return NotificationsDTOConverter.convertFromUser(emailNotifications);
  }
  
  /**
   * Update email notification preferences of a specific site for a platform user.
   * 
   * @param userId ID of the user whose site notification settings are updated.
   * @param siteId ID of the site.
   * @param emailNotificationsDto The notification options sent by the client.
   * @return The user email notification settings, on the provided site.
   */
  @PreAuthorize("hasAccessRightsToView(#userID)")
  @PutMapping(value="/users/{userID}/sites/{siteID}/email-notifications")
  @ApiOperation(
      value = "Update email notification preferences of a specific site for a platform user.",
      notes = "Update email notification preferences of a specific site for a platform user.",
      tags = "users",
      response = EmailNotificationsDTO.class
      )
  public @ResponseBody EmailNotificationsDTO updateUserSiteEmailNotifications(
      @ApiParam(value = "The user ID.", example = "0", required = true) @PathVariable("userID") @P("userID")  Integer userId,
      @ApiParam(value = "The site ID.", example = "0", required = true) @PathVariable("siteID") Integer siteId,
      @RequestBody EmailNotificationsDTO emailNotificationsDto) {
    // Validation runs before the access check, so a malformed body is rejected with a validation
    // error even for a site the user cannot reach.
    inputValidator.validate(emailNotificationsDto);
    checkSiteAccess(userId, siteId);
    logger.debug("Update site email notifications for user: '{}' and site: '{}'", userId, siteId);
    // The entity is built from the DTO plus the path user and site IDs, so the service receives
    // both IDs from the URL.
    UserSiteEmailNotifications notifications = NotificationsDTOConverter.convertFromDTO(emailNotificationsDto, userId, siteId);
    // The service's returned entity, not the one built from the request, is what gets converted
    // for the response.
    UserSiteEmailNotifications updated = notificationSettingsService.updateUserSiteEmailNotifications(notifications);
    return NotificationsDTOConverter.convertFromUserSite(updated);
  }
 
  /**
   * Unsubscribe from the notification emails of the notification source given by the token.
   * 
   * @param unsubscribeToken - Contains the user, the site and the notification source.
   * @return The unsubscribe result.
   */
  @PutMapping("/users/email-notifications/unsubscribe/{unsubscribeToken}")
  public UnsubscribeDTO unsubscribe(@PathVariable("unsubscribeToken") String unsubscribeToken) {
    // Declared outside the try so it can be used after it; past the catch it is always set,
    // because the catch always throws.
    UnsubscribeRequest unsubscribeRequest = null;
    // This endpoint has no PreAuthorize and does not consult currentUserProvider; the decoded
    // token alone decides which user, site and notification source are affected.
    try {
      // A token that cannot be decoded raises TokenDecodeException, which becomes a
      // BadRequestException with the generic API message and the original exception kept as its
      // cause.
      TokenInfo tokenInfo = tokenManager.decodeToken(unsubscribeToken);
      unsubscribeRequest = new UnsubscribeRequest();
      // The three claims fill the request: NOTIFICATION_SOURCE as a string becomes the
      // notification type, and SITE_ID and USER_ID are read as integers.
      unsubscribeRequest.setNotificationType(tokenInfo.getString(TokenClaim.NOTIFICATION_SOURCE));
      unsubscribeRequest.setSiteId(tokenInfo.getInteger(TokenClaim.SITE_ID));
      unsubscribeRequest.setUserId(tokenInfo.getInteger(TokenClaim.USER_ID));
    } catch (TokenDecodeException e) {
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    }
    logger.debug("Unsubscribe for user: '{}'", unsubscribeRequest.getUserId());
    // The service carries out the unsubscribe and builds the UnsubscribeDTO result returned to the
    // caller.
    return notificationSettingsService.unsubscribe(unsubscribeRequest);
  }
 
  /**
   * Get the current authenticated user's feedback application notification preferences.
   * 
   * @return the feedback application notification settings.
   */
  @GetMapping(value="/users/feedback-related-notifications")
  public @ResponseBody ApplicationReleaseNotificationsDTO getFeedbackRelatedNotifications() {
    // Same authentication pattern as the other current-user endpoints, with a message specific to
    // feedback-related notifications.
    User existingUser = currentUserProvider.findAuthenticatedUser()
        .orElseThrow(() -> new UnauthorizedAccessException(ApiErrorMessage.FEEDBACK_RELATED_NOTIFICATIONS_READ_ERROR_NO_USER_AUTHENTICATED));
    logger.debug("Current connected user: '{}'", existingUser);
    // The Integer ID is unboxed with intValue for the service call; the service result goes
    // through its own converter into ApplicationReleaseNotificationsDTO.
    return NotificationsDTOConverter.convertFromFeedbackNotifications(
        notificationSettingsService.getApplicationNotifications(existingUser.getId().intValue()));
  }
  
  /**
   * Checks that the given user has access rights to the provided site.
   * @param userId - user ID
   * @param siteId - site ID
   */
  private void checkSiteAccess(Integer userId, Integer siteId) {
    // The user entity is loaded first because both checks below need it: the first for its roles,
    // the second for its organization ID.
    User user = notificationSettingsService.getUser(userId);
    // Each SiteUserRole ID carries a site ID; this is true when any of the user's roles is tied to
    // the requested site.
    boolean userHasAdminSiteIdRights = siteService.getRolesOfUser(user).stream()
      .map(SiteUserRole::getId)
      .map(roleId -> roleId.getSiteId())
      .anyMatch(id -> id.equals(siteId));
    // This second route grants access when the requested site is among the sites returned for this
    // user within the user's organization.
    boolean userHasOrgSiteIdRights = siteService.getSitesByUserAndOrg(userId, user.getOrganization().getId()).stream()
      .map(Site::getSiteId)
      .anyMatch(id -> id.equals(siteId));

    // Either route is enough. For example, with a role on site 5 and organization sites 7 and 8,
    // requests for sites 5, 7 or 8 pass, while site 9 fails.
    if (!userHasAdminSiteIdRights && !userHasOrgSiteIdRights) {
      // A lack of access is reported as SITE_NOT_FOUND, the same error callers get for a site that
      // does not exist.
      throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
    }
  }
 
}
