package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import jakarta.validation.constraints.NotNull;

/**
 * Service interface for managing ownership transfers of sites.
 * 
 * Provides methods for accepting transfer ownership via token, deleting
 * expired transfers, and managing pending transfer requests.
 * 
 */
public interface TransferOwnershipService {

  /**
   * Accepts an ownership transfer using the provided token.
   *
   * @param token the token used to authorize the transfer ownership acceptance
   * @return a string representing the result of the token acceptance process
   * @throws TokenDecodingException if there is an error decoding the provided token
   */
  String acceptTransferByToken(String token) throws TokenDecodingException;

  /**
   * Deletes all expired transfer ownership requests.
   *
   * If the transfer is not accepted before it expired, it should be deleted.
   */
  void deleteExpiredTransfers();

  /**
   * Checks if there is a pending transfer request with the given ID.
   *
   * @param id the ID of the transfer request
   * @return true if the transfer request is pending, false otherwise
   */
  boolean isPendingTransfer(Integer id);

  /**
   * Cancels a pending transfer request with the specified ID.
   *
   * @param id the ID of the transfer request to cancel
   */
  void cancelTransfer(@NotNull Integer id);

  /**
   * Retrieves the new user who is going to take over the ownership for 
   * a pending transfer request with the specified ID.
   *
   * @param id the ID of the transfer request
   * @return the UserInfoDTO containing the new owner's information, or null if not found
   */
  UserInfoDTO getPendingOwnerInfo(Integer id);

  /**
   * Initiates a transfer ownership request for a site.
   *
   * @param siteId the ID of the site being transferred
   * @param newOwnerEmail the email of the new owner
   * @param newOwnerProvider the provider of the new owner
   * @return the UserInfoDTO representing the user who will take over ownership
   */
  UserInfoDTO initiateTransfer(@NotNull Integer siteId, @NotNull String newOwnerEmail,
      @NotNull String newOwnerProvider);

  /**
   * Confirms a pending transfer request for the given ID.
   *
   * @param id the ID of the transfer request to confirm
   */
  void confirmTransfer(@NotNull Integer id);

  /**
   * Removes all ownership transfer requests for a specific user.
   *
   * @param userId the ID of the user whose transfer requests are to be removed
   */
  void removeTransfersForUser(Integer userId);
}
