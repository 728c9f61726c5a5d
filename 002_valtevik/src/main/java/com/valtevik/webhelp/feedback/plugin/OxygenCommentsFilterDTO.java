package com.valtevik.webhelp.feedback.plugin;

import jakarta.validation.constraints.Pattern;

/**
 *  DTO that contains the filters applied to the comment results.
 */
public class OxygenCommentsFilterDTO {

  /**
   * The ID of the site to filter the comments against, null for select all sites option.
   */
  private Integer siteId;
  
  /**
   * The name of the version to filter the comments against, null for select all versions option.
   */
  private String versionName;

  /**
   * The selected state option. 
   * Can have the following values: not_resolved | all | resolved | pending | open.
   */
  @Pattern(regexp = "not_resolved|all|resolved|pending|open")
  private String selectedState;

  /**
   * Leaves siteId and versionName null, so this filter covers all sites and all versions.
   */
  public OxygenCommentsFilterDTO(String selectedState) {
    this.selectedState = selectedState;
  }

  public OxygenCommentsFilterDTO() {
  }

  public OxygenCommentsFilterDTO(Integer siteId, String versionName,  String selectedState) {
    this.siteId = siteId;
    this.versionName = versionName;
    this.selectedState = selectedState;
  }

  public Integer getSiteId() {
    return siteId;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getSelectedState() {
    return selectedState;
  }

  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }
  
  public void setSelectedState( String selectedState) {
    this.selectedState = selectedState;
  }
}
