package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotEmpty;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains data related to updating ownership of a site.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdateTransferSiteDTO {

  /*
   * New owner of site.
   */
  @NotEmpty
  private String newOwnerEmail;
  /*
   * New site name. 
   */
  @NotEmpty
  private String newSiteName;
  
  public String getNewOwnerEmail() {
    return newOwnerEmail != null ? newOwnerEmail.toLowerCase(Locale.ENGLISH) : null;
  }
}
