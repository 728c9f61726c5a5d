package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotEmpty;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO used in transfer ownership feature.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@TransferOwnership
public class TransferOwnershipDTO {
  /**
   * New site owner email.
   */
  @NotEmpty
  private String newOwnerEmail;
  
  /**
   * Site name that is to be transfered
   */
  private String siteName;
  
  /**
   * Site id that is to be transfered
   */
  private Integer siteId;

  public String getNewOwnerEmail() {
    return newOwnerEmail != null ? newOwnerEmail.toLowerCase(Locale.ENGLISH) : null;
  }
}
