package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO for holding information about the current owner, transfer ownership
 * state, and new owner.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OwnershipInformationDTO {
  /**
   * The current owner of the site
   */
  private UserInfoDTO currentOwner;

  /**
   * Indicates if the site is in transfer ownership state
   */
  private boolean siteInTransferOwnership;

  /**
   * The new owner of the site if exist
   */
  private UserInfoDTO newOwner;
}
