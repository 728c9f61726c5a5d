package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotNull;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Site information
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class EditSiteRequestDTO extends BaseSiteRequestDTO {
  /**
   * Id of the Site.
   */
  @NotNull
  private Integer id;

  /**
   * Will update the logo or not
   */
  private boolean updateLogo;
}
