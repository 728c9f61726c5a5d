/*
 * Pairs a site's current owner with a pending-transfer flag and the new owner; Lombok @Data
 * generates accessors, equality and toString.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class OwnershipInformationDTO {
  private UserInfoDTO currentOwner;

  private boolean siteInTransferOwnership;

  private UserInfoDTO newOwner;
}
