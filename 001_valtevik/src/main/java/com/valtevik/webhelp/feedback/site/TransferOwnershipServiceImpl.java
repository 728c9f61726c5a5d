package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;
import com.valtevik.feedback.database.entities.TransferOwnership;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.TransferOwnershipRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.InvalidEmailTokenException;
import com.valtevik.webhelp.feedback.api.error.TransferOwnershipPermissionException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.user.ApplicationRole;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserService;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

import jakarta.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Service implementation for managing ownership transfers of sites.
 * 
 * Implementation class of {@link TransferOwnershipService} interface.
 * 
 */
@Service
public class TransferOwnershipServiceImpl implements TransferOwnershipService {

  /**
   * Logger for logging events in this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(TransferOwnershipServiceImpl.class);

  /**
   * Repository for managing ownership transfer actions in the database.
   */
  @Autowired
  private TransferOwnershipRepository transferOwnershipRepository;

  /**
   * Utility for accessing and managing date and time operations.
   */
  @Autowired
  private DateUtils clock;

  /**
   * Service for decoding tokens and extracting associated claims.
   */
  @Autowired
  private TokenService tokenClaimsParser;

  /**
   * Service for managing site details and roles for users.
   */
  @Autowired
  private SiteRepository siteUserRoleService;

  /**
   * Service for user-related operations.
   */
  @Autowired
  private UserService userService;

  /**
   * Converter for transforming user data into a format suitable for API responses.
   */
  @Autowired
  private UserDTOConverter userDTOConverter;

  /**
   * Repository for managing user roles associated with sites.
   */
  @Autowired
  private SiteUserRoleRepository siteUserRoleRepository;

  /**
   * Provider for accessing details of the currently authenticated user.
   */
  @Autowired
  private CurrentUserProviderImpl currentUserProvider;

  /**
   * Retrieves a transfer ownership request by its ID.
   *
   * @param id The unique identifier of the transfer ownership request.
   * @return An {@link Optional} containing the {@link TransferOwnership} entity
   *         if found, otherwise empty.
   */
  private Optional<TransferOwnership> findTransferById(Integer id) {
    return transferOwnershipRepository.findById(id);
  }


  /**
   * Accepts an ownership transfer using the provided token.
   *
   * Decodes the token, validates its expiration, and assigns new ownership roles to
   * the user.
   *
   * @param token The token for the ownership transfer.
   * @return The URL to redirect to after successfully accepting the transfer.
   * @throws TokenDecodingException If the token cannot be decoded.
   */
  @Override
  public String acceptTransferByToken(String token) throws TokenDecodingException {
    // The id is read from the SITE_ID claim and cast to Integer. It is used as the transfer id for
    // the lookup and also as the site id in the redirect path.
    Integer transferId = (Integer) tokenClaimsParser.decodeToken(token).getClaim(ClaimName.SITE_ID);
    Optional<TransferOwnership> pendingTransfer = findTransferById(transferId);

    // A missing row means the transfer was completed, cancelled or purged as expired. Each of
    // those paths deletes the row, so they share one error.
    if (pendingTransfer.isPresent()) {
      User currentUser = currentUserProvider.getCurrentUser();
      TransferOwnership transferOwnership = pendingTransfer.get();
      // Only the invited user may accept. Here identity is checked before expiry, which is the
      // reverse of confirmTransfer.
      if (currentUser.getId().equals(transferOwnership.getNewOwnerId())) {
        Timestamp transferDate = transferOwnership.getDate();
        // Validity is measured from the timestamp stored when the transfer was initiated. An
        // expired row is not deleted here; deleteExpiredTransfers removes it later.
        if (clock.isWithinValidity(transferDate.getTime())) {
          completeTransfer(transferOwnership);
          // The redirect uses the accepting user's organization id.
          return "redirect:/organizations/" + currentUser.getOrganization().getOrganizationId() + "/sites/"
              + transferId + "/settings";
        } else {
          throw new InvalidEmailTokenException(ApiErrorMessage.TRANSFER_OWNERSHIP_TOKEN_INVALID, null);
        }
      } else {
        throw new TransferOwnershipPermissionException(ApiErrorMessage.INVALID_PERMISSION);
      }
    } else {
      // If the transfer request is not found, consider it already accepted or cancelled.
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  /**
   * Deletes expired ownership transfer requests.
   */
  @Override
  public void deleteExpiredTransfers() {
    // Only rows dated strictly before the threshold are removed. A row exactly at the threshold
    // survives until the next run.
    transferOwnershipRepository.deleteAll(
        transferOwnershipRepository.findByDateLessThan(new Timestamp(clock.getExpirationThreshold())));
  }

  /**
   * Completes the ownership transfer process by updating the site's owner and roles.
   *
   * @param transferOwnership The {@link TransferOwnership} entity representing the pending transfer.
   */
  private void completeTransfer(TransferOwnership transferOwnership) {
    // A null transfer is ignored without error.
    if (transferOwnership != null) {
      Integer siteId = transferOwnership.getSiteId();
      Integer oldOwnerId = transferOwnership.getCurrentOwnerId();
      Integer newOwnerId = transferOwnership.getNewOwnerId();

      // The previous owner keeps access to the site as site admin.
      siteUserRoleService.assignUserRole(oldOwnerId, siteId, SiteRole.ROLE_SITE_ADMIN);
      siteUserRoleService.assignUserRole(newOwnerId, siteId, SiteRole.ROLE_SITE_OWNER);

      // The row is deleted only after both role assignments. If either assignment throws, the
      // transfer row stays in place.
      transferOwnershipRepository.delete(transferOwnership);
    }
  }

  /**
   * Checks if a transfer ownership request is pending.
   *
   * @param id The ID of the transfer ownership request.
   * @return {@code true} if the transfer is pending, {@code false} otherwise.
   */
  @Override
  public boolean isPendingTransfer(Integer id) {
    // A row's presence is the only pending marker. An expired row not yet purged still reports
    // true.
    return transferOwnershipRepository.findById(id).isPresent();
  }

  /**
   * Cancels a pending transfer ownership request.
   *
   * @param id The ID of the transfer ownership request to cancel.
   * @throws BadRequestException If the transfer is already accepted or cancelled.
   */
  @Override
  public void cancelTransfer(@NotNull Integer id) {
    Optional<TransferOwnership> ownerShip = transferOwnershipRepository.findById(id);
    if (ownerShip.isPresent()) {
      // Accepted and cancelled transfers are both deleted, so a missing id cannot tell them apart.
      transferOwnershipRepository.deleteById(id);
    } else {
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  /**
   * Retrieves information about the pending new owner of a site.
   *
   * @param id The ID of the transfer ownership request.
   * @return The {@link UserInfoDTO} of the pending new owner, or {@code null} if not found.
   */
  @Override
  public UserInfoDTO getPendingOwnerInfo(Integer id) {
    Optional<TransferOwnership> transferRequest = transferOwnershipRepository.findById(id);
    // A missing transfer yields null rather than an exception.
    if (transferRequest.isPresent()) {
      User pendingOwner = userService.findUserById(transferRequest.get().getNewOwnerId());
      return userDTOConverter.convertToUserDTO(pendingOwner);
    }
    return null;
  }

  /**
   * Initiates an ownership transfer for a site.
   *
   * @param siteId The ID of the site.
   * @param newOwnerEmail The email of the new owner.
   * @param newOwnerProvider The provider of the new owner.
   * @return The {@link UserInfoDTO} of the new owner if valid, otherwise throws an error.
   * @throws InputValidationException If the new owner is not valid or not admin.
   */
  @Override
  public UserInfoDTO initiateTransfer(@NotNull Integer siteId, @NotNull String newOwnerEmail,
      @NotNull String newOwnerProvider) {
    // Any EntityNotFoundException thrown inside this block becomes a USER_MUST_BE_REGISTERED
    // validation error on newOwnerEmail.
    try {
      User newOwner = userService.findUserByEmailAndProvider(newOwnerEmail, newOwnerProvider);
      // The new owner must already be an admin of this site or of the organization, and must not
      // be a deleted account. Both failures report the same message.
      if (!isSiteOrOrgAdmin(newOwner, siteUserRoleRepository.findById(new SiteUserRoleID(newOwner.getId(), siteId)))
          || newOwner.getUserDetails().getApplicationRole().equals(ApplicationRole.ROLE_ACCOUNT_DELETED.name())) {
        throw new InputValidationException(new InputValidationError("newOwnerEmail",
            ApiErrorMessage.TRANSFER_OWNERSHIP_USER_NOT_ADMIN.getMessageID(),
            ApiErrorMessage.TRANSFER_OWNERSHIP_USER_NOT_ADMIN.getMessageContent(), null, null, newOwnerEmail));
      }

      // Check that the new owner does not already own a site with the same name.
      Site toBeTransferedSite = siteUserRoleService.findSiteById(siteId);
      // The transfer is refused if the new owner already owns a site of the same name.
      if (siteUserRoleService.ownsSiteWithSameName(newOwner.getId(), toBeTransferedSite)) {
        throw new ApiErrorException(HttpStatus.BAD_REQUEST, ApiErrorCode.USER_OWNS_SITE_WITH_SAME_NAME,
            ApiErrorMessage.USER_OWNS_SITE_WITH_SAME_NAME);
      }

      // Otherwise, initiate transfer as normal
      List<SiteUserRole> ownerRole = siteUserRoleRepository.findByIdSiteIdAndSiteRole(siteId,
          SiteRole.ROLE_SITE_OWNER.name());

      // With no owner row, nothing is stored, yet the new owner's DTO is still returned. With
      // several owner rows, only the first is used.
      if (!ownerRole.isEmpty()) {
        SiteUserRoleID key = ownerRole.get(0).getId();
        // The current owner id comes from the site's owner role row, not from the caller. The
        // timestamp starts the validity window.
        TransferOwnership ownerShip = new TransferOwnership(key.getSiteId(), key.getUserId(), newOwner.getId(),
            new Timestamp(DateUtils.currentTimeMillis()));
        transferOwnershipRepository.save(ownerShip);
      }

      return userDTOConverter.convertToUserDTO(newOwner);
    } catch (EntityNotFoundException ex) {
      // The guard skips the debug call when debug logging is off.
      if (logger.isDebugEnabled()) {
        logger.debug("User is not registered on platform.", ex);
      }
      throw new InputValidationException(new InputValidationError("newOwnerEmail",
          ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageID(),
          ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageContent(), null, null, newOwnerEmail));
    }
  }


  /**
   * Check if user is site or org admin.
   * 
   * @param user User to be checked.
   * @param userSiteRole Site role of the user, if any.
   * @return True if the user has site admin or organization admin role, false otherwise.
   */
  private boolean isSiteOrOrgAdmin(User user, Optional<SiteUserRole> userSiteRole) {
    // The site role row is optional. An organization admin qualifies even without one.
    return (userSiteRole.isPresent() && SiteRole.isAdmin(SiteRole.getRole(userSiteRole.get().getSiteRole())))
        || OrganizationRoles.isAdmin(user.getOrganizationRole());
  }

  /**
   * Confirms an ownership transfer and completes the process.
   *
   * @param id The ID of the transfer ownership request.
   * @throws ForbiddenException If the current user is not the new owner.
   * @throws InvalidEmailTokenException If the transfer has expired.
   * @throws BadRequestException If the transfer is already accepted or cancelled.
   */
  @Override
  public void confirmTransfer(@NotNull Integer id) {
    User currentUser = currentUserProvider.getCurrentUser();
    Optional<TransferOwnership> transferOwnershipOpt = transferOwnershipRepository.findById(id);
    if (transferOwnershipOpt.isPresent()) {
      TransferOwnership transferOwnership = transferOwnershipOpt.get();
      Timestamp transferDate = transferOwnership.getDate();
      // Expiry is checked before identity. An expired transfer is therefore deleted on any confirm
      // attempt, even one made by a user other than the new owner.
      if (clock.isWithinValidity(transferDate.getTime())) {
        if (currentUser.getId().equals(transferOwnershipOpt.get().getNewOwnerId())) {
          completeTransfer(transferOwnership);
        } else {
          throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
        }
      } else {
        // After deletion, later confirm or accept calls fail with the already accepted or
        // cancelled error.
        transferOwnershipRepository.delete(transferOwnership);
        throw new InvalidEmailTokenException(ApiErrorMessage.TRANSFER_OWNERSHIP_TOKEN_INVALID, null);
      }
    } else {
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  /**
   * Removes all pending ownership transfers for a specific user.
   *
   * @param userId The ID of the user whose transfers are to be removed.
   */
  @Override
  public void removeTransfersForUser(Integer userId) {
    // Rows are deleted one at a time. An empty result does nothing.
    for (TransferOwnership transferRequest : transferOwnershipRepository.findAllOwnershipTransfersByUser(userId)) {
      transferOwnershipRepository.delete(transferRequest);
    }
  }

}
