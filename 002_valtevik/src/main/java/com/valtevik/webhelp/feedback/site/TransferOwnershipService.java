package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.validation.constraints.NotNull;

/**
 * Service responsible for transferring site ownership to other users.
 *
 */
public interface TransferOwnershipService {

  /**
   * Accepts the ownership transfer which is sent to a new site owner. Given a correct token, we
   * are going to let this user be the owner.
   * 
   * @param JWToken Token to decode.
   * @return redirect string
   * @throws TokenDecodeException If there are any issues when decoding the token.
   */
  String acceptTransferOwnership(String JWToken) throws TokenDecodeException;

  /**
   * Deletes expired transfers.
   */
  void deleteExpiredTransfers();

  /**
   * Allows us to know if we already have a pending transfer for the site.
   * 
   * @param siteID Site ID
   * @return {@code true} if there is a pending transfer for the given site.
   */
  boolean hasPendingTransfer(Integer siteID);

  /**
   * Cancels the existing ownership transfer process. Deletes the ownership transfer object
   * assigned for the specific site ID.
   * 
   * @param siteID Site ID
   */
  void cancelTransfer(@NotNull Integer siteID);

  /**
   * @return The {@link UserInfoDTO} for the new owners of the site.
   */
  UserInfoDTO getTransferNewOwner(Integer siteID);

  /**
   * Initiates an ownership transfer for the specified site.
   * 
   * @param siteID Site id.
   * @param email Email of the new owner.
   * @param domain Current domain.
   * 
   * @return The {@link UserInfoDTO} for the new owners of the site. A pending transfer ownership is
   * created with an expiration date and time.
   */
  UserInfoDTO initiateTransfer(@NotNull Integer siteID, @NotNull String email, @NotNull String domain);

  /**
   * Handles the pending ownership transfer from the website. The user has to be logged in as the
   * new owner; if the transfer hasn't expired it is completed, otherwise it is deleted.
   * 
   * @param siteID Site ID
   */
  void acceptTransfer(@NotNull Integer siteID);

  /**
   * Deletes all pending ownership transfer requests of a specified user.
   * 
   * @param userID User id.
   */
  void deleteTransfersForUser(Integer userID);

}
