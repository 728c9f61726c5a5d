package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;
import com.valtevik.feedback.database.entities.TransferOwnership;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.TransferOwnershipRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.InvalidConfirmationTokenException;
import com.valtevik.webhelp.feedback.api.error.TransferOwnershipPermissionException;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserRole;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Service responsible for transferring site ownership to other users.
 *
 */
@Service
public class TransferOwnershipServiceImpl implements TransferOwnershipService {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(TransferOwnershipServiceImpl.class);

  /**
   * TransferOwnership repository for ownership transfer entity database communication.
   */
  @Autowired
  private TransferOwnershipRepository transferOwnershipRepository;

  /**
   * Date utility for converting dates.
   */
  @Autowired
  private DateUtils clock;

  /**
   * Class responsible for generating and decoding tokens.
   */
  @Autowired
  private TokenService feedbackSettings;

  /**
   * Class responsible for site management.
   */
  @Autowired
  private SiteService siteService;

  /**
   * Class responsible for user management.
   */
  @Autowired
  private UserServiceImpl userService;

  /**
   * Converter for {@link User} to {@link UserInfoDTO}.
   */
  @Autowired
  private UserDTOConverter userDTOConverter;

  /**
   * Site-user role repository for communication with the roles of users in sites.
   */
  @Autowired
  private SiteUserRoleRepository siteUserRoleRepository;

  /**
   * Provides us information about the currently logged user.
   */
  @Autowired
  private CurrentUserProviderImpl currentUserProvider;

  /**
   * Finds transfer ownership given the site ID.
   * 
   * @param siteId Site ID.
   * 
   * @return an {@link Optional} of an ownership transfer object with the corresponding site ID.
   */
  private Optional<TransferOwnership> findTransferOwnership(Integer siteId) {
    // Transfers are keyed by site ID, so a site has at most one pending transfer record.
    return transferOwnershipRepository.findById(siteId);
  }

  /**
   * The checks run in a fixed order, and each failure throws a different exception. First a
   * transfer must exist, then the logged-in user must be its new owner, then it must not have
   * expired. A bad token fails in decodeToken before any lookup, and only the site ID claim is
   * read from it.
   */
  @Override
  public String acceptTransferOwnership(String token) throws TokenDecodeException {
    // Try to decode the token.
    var jwt = feedbackSettings.decodeToken(token);
    // Get the site ID from the token.
    Integer siteId = jwt.getInteger(TokenClaim.SITE_ID);
    // Find the ownership transfer object.
    Optional<TransferOwnership> optionalTransferOwnership = findTransferOwnership(siteId);
    if (optionalTransferOwnership.isPresent()) {
      User currentUser = currentUserProvider.getCurrentUser();
      final TransferOwnership transferOwnership = optionalTransferOwnership.get();
      // Check if the current and new owner Ids match.
      if (currentUser.getId().equals(transferOwnership.getNewOwnerId())) {
        // The stored date is the moment the transfer started, and the transfer is accepted only
        // within the validity period after it. Unlike acceptTransfer, an expired record is not
        // deleted here.
        Timestamp expirationTimestamp = transferOwnership.getDate();
        // Check if the expiration date and time hasn't passed.
        if (clock.isWithinPeriod(expirationTimestamp.getTime())) {
          completeTransfer(transferOwnership);
          // The redirect is built from the accepting user's organization and the site ID taken
          // from the token.
          return "redirect:/organizations/" + currentUser.getOrganization().getOrganizationId() + "/sites/" + siteId
              + "/settings";
        } else {
          // Throw exception if the token has expired.
          throw new InvalidConfirmationTokenException(ApiErrorMessage.TRANSFER_OWNERSHIP_TOKEN_INVALID.getMessageContent(), null);
        }
      } else {
        // Throw exception if the current user isn't the new owner.
        throw new TransferOwnershipPermissionException(ApiErrorMessage.INVALID_PERMISSION);
      }
    } else {
      // The transfer ownership object was accepted or cancelled.
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  @Override
  public void deleteExpiredTransfers() {
    // Removes every transfer that started strictly before the validity period. A transfer
    // reaching the end of its period exactly now survives this pass.
    var expired = transferOwnershipRepository
        .findByDateLessThan(new Timestamp(clock.transferSiteOwnershipCutoff()));
    transferOwnershipRepository.deleteAll(expired);
  }

  /**
   * Completes and transfers the ownership.
   * 
   * @param transferOwnership {@link TransferOwnership} object which stores information about the
   * site, current owner and new owner.
   */
  private void completeTransfer(TransferOwnership transferOwnership) {
    // A null transfer is silently ignored and no roles change.
    if (transferOwnership != null) {
      Integer siteId = transferOwnership.getSiteId();
      Integer oldOwnerId = transferOwnership.getCurrentOwnerId();
      Integer newOwnerId = transferOwnership.getNewOwnerId();
      
      // The previous owner is demoted to site admin rather than removed, so they keep access to
      // the site. The transfer record is deleted only after both role changes.
      siteService.setSiteRole(oldOwnerId, siteId, SiteRole.ROLE_SITE_ADMIN);
      siteService.setSiteRole(newOwnerId, siteId, SiteRole.ROLE_SITE_OWNER);
      transferOwnershipRepository.delete(transferOwnership);
    }
  }

  @Override
  public boolean hasPendingTransfer(Integer siteId) {
    // True while a record exists, even if it has expired and has not been purged yet.
    return transferOwnershipRepository.findById(siteId).isPresent();
  }

  @Override
  public void cancelTransfer(@NotNull Integer siteId) {
    Optional<TransferOwnership> optionalTransferOwnership = transferOwnershipRepository
        .findById(siteId);
    if (optionalTransferOwnership.isPresent()) {
      // A missing record is reported as already accepted or cancelled rather than as not found.
      transferOwnershipRepository.deleteById(siteId);
    } else {
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  @Override
  public UserInfoDTO getTransferNewOwner(Integer siteId) {
    Optional<TransferOwnership> optionalTransferOwnership = transferOwnershipRepository
        .findById(siteId);
    if (optionalTransferOwnership.isPresent()) {
      return userDTOConverter
          .convertToUserDTO(userService.getUserById(optionalTransferOwnership.get().getNewOwnerId()));
    }

    // Returns null when the site has no pending transfer, so callers must handle null.
    return null;
  }

  @Override
  public UserInfoDTO initiateTransfer(@NotNull Integer siteId, @NotNull String email,
      @NotNull String domain) {
    // Try to obtain the user with the provided email.
    try {
      // Despite its name, currentUser here holds the user found by email, who is the prospective
      // new owner. If the lookup throws EntityNotFoundException, it becomes the
      // USER_MUST_BE_REGISTERED error below.
      User currentUser = userService.getUserByEmail(email, domain);
      
      Optional<SiteUserRole> optionalSiteUserRole = siteUserRoleRepository
          .findById(new SiteUserRoleID(currentUser.getId(), siteId));

      // The candidate must be an admin of this site or an organization admin, and must not have a
      // deleted account. Both failures report the same message on newOwnerEmail.
      if (!isNewOwnerAdmin(currentUser, optionalSiteUserRole) || currentUser.getUserDetails()
          .getApplicationRole().equals(UserRole.ROLE_ACCOUNT_DELETED.name())) {
        // The new owner is not an admin or the account was deleted.
        throw new InputValidationException(new InputValidationError("newOwnerEmail",
            ApiErrorMessage.TRANSFER_OWNERSHIP_USER_NOT_ADMIN.getMessageID(),
            ApiErrorMessage.TRANSFER_OWNERSHIP_USER_NOT_ADMIN.getMessageContent(), null, null,
            email));
      }

      Site newOwnerSite = siteService.getSiteById(siteId);

      if (siteService.hasSiteAccess(currentUser.getOrganization().getId(), newOwnerSite)) {
        // Check if the new owner has already a site with this name.
        throw new ApiErrorException(HttpStatus.BAD_REQUEST,
            ApiErrorCode.USER_OWNS_SITE_WITH_SAME_NAME,
            ApiErrorMessage.USER_OWNS_SITE_WITH_SAME_NAME);
      }

      // Look for the current owner of the site.
      List<SiteUserRole> roles = siteUserRoleRepository.findByIdSiteIdAndSiteRole(siteId,
          SiteRole.ROLE_SITE_OWNER.name());
      // With no owner row, no transfer is saved, but the candidate is still returned.
      if (!roles.isEmpty()) {
        // Only the first owner row is used. Its site and user IDs become the transfer's site and
        // current owner.
        SiteUserRoleID ownerRoleId = roles.get(0).getId();
        // Because records are keyed by site ID, saving replaces any pending transfer for this
        // site. The stored date is the start of the transfer.
        TransferOwnership newTransferOwnership = new TransferOwnership(ownerRoleId.getSiteId(),
            ownerRoleId.getUserId(), currentUser.getId(), new Timestamp(DateUtils.currentTimeMillis()));
        // The new ownership transfer object is saved.
        transferOwnershipRepository.save(newTransferOwnership);
      }

      return userDTOConverter.convertToUserDTO(currentUser);

    } catch (EntityNotFoundException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("User is not registered on platform.", e);
      }

      throw new InputValidationException(new InputValidationError("newOwnerEmail",
          ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageID(),
          ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageContent(), null, null, email));
    }
  }

  /**
   * Checks if the user is an administrator. Also checks user-site user-role mapping object.
   * 
   * @param currentUser User
   * @param optionalSiteUserRole User-site user-role mapping container.
   * 
   * @return <code>true</code> if the user is an organization admin or has admin role on the corresponding site.
   */
  private boolean isNewOwnerAdmin(User currentUser, Optional<SiteUserRole> optionalSiteUserRole) {
    // Organization admins qualify even with no role row for this site.
    return (optionalSiteUserRole.isPresent()
        && SiteRole.isAdmin(SiteRole.getRole(optionalSiteUserRole.get().getSiteRole())))
        || OrganizationRoles.isAdmin(currentUser.getOrganizationRole());
  }

  /**
   * A valid, unexpired request from the new owner completes the transfer, as the
   * interface documents. Expiry is checked before identity, so any caller can trigger deletion of
   * an expired record.
   */
  @Override
  public void acceptTransfer(@NotNull Integer siteId) {
    // Only the new owner can handle the transfer, we have to check his identity.
    final User currentUser = currentUserProvider.getCurrentUser();
    final Optional<TransferOwnership> optionalTransferOwnership = transferOwnershipRepository
        .findById(siteId);
    if (optionalTransferOwnership.isPresent()) {
      final TransferOwnership transferOwnership = optionalTransferOwnership.get();
      Timestamp expirationTimestamp = transferOwnership.getDate();
      // Check if the expiration date and time hasn't passed.
      if (clock.isWithinPeriod(expirationTimestamp.getTime())) {
        // Ensures that only the new owner can handle the transfer.
        if (currentUser.getId().equals(optionalTransferOwnership.get().getNewOwnerId())) {
          // Complete the ownership transfer.
          completeTransfer(transferOwnership);
        } else {
          // This path throws ForbiddenException, whereas acceptTransferOwnership
          // throws TransferOwnershipPermissionException for the same mismatch.
          throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
        }
      } else {
        // Delete the ownership transfer object, as it has expired.
        transferOwnershipRepository.delete(transferOwnership);
        // After deletion, the expired transfer is reported with the token-invalid message.
        throw new InvalidConfirmationTokenException(
            ApiErrorMessage.TRANSFER_OWNERSHIP_TOKEN_INVALID.getMessageContent(), null);
      }
    } else {
      // The transfer ownership object was already accepted or canceled.
      throw new BadRequestException(ApiErrorMessage.TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED);
    }
  }

  @Override
  public void deleteTransfersForUser(Integer userId) {
    var transfers = transferOwnershipRepository
        .findAllOwnershipTransfersByUser(userId);
    for (TransferOwnership transfer : transfers) {
      // Each transfer returned by the query is deleted one at a time. An empty result deletes
      // nothing.
      transferOwnershipRepository.delete(transfer);
    }
  }
}
