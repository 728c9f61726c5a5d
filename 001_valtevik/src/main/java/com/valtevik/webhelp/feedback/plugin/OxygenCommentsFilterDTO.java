package com.valtevik.webhelp.feedback.plugin;

import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Filter options used when listing comments.
 */
@NoArgsConstructor
@Getter
@Setter
public class OxygenCommentsFilterDTO {
  /**
   * The site identifier
   */
  private Integer siteId;
  
  /**
   * Filters comments for a specific version.
   */
  private String versionName;
  
  /**
   * The state of the comments to be listed.
   */
  @Pattern(regexp = "not_resolved|all|resolved|pending|open")
  private String selectedState;
  
  /**
   * Constructor.
   * 
   * @param selectedState 'not_resolved', 'all', 'resolved', 'pending', 'open'
   */
  public OxygenCommentsFilterDTO(String selectedState) {
    // The value is stored as given; the @Pattern list is checked only when a validator runs on
    // this object, so null or any other string is accepted here.
    this.selectedState = selectedState;
  }
  
  /**
   * Constructor.
   * 
   * @param siteId The site identifier
   * @param versionName The version name
   * @param selectedState 'not_resolved', 'all', 'resolved', 'pending', 'open'
   */
  public OxygenCommentsFilterDTO(Integer siteId, String versionName, String selectedState) {
    // All three values are stored without checks.
    this.siteId = siteId;
    this.versionName = versionName;
    this.selectedState = selectedState;
  }
}
