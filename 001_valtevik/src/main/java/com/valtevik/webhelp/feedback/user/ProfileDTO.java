/*
 * Profile update request that adds a display name and an avatar-update flag to the upload fields
 * inherited from FileRequestDTO. Equality also compares those inherited fields.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.webhelp.feedback.user.upload.FileRequestDTO;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper=true)
public class ProfileDTO extends FileRequestDTO {

  @NotEmpty
  @NotBlank
  private String name;

  @NotNull
  private Boolean updateAvatar;
  
  public String getName() {
    return name;
  }

  public Boolean getUpdateAvatar() {
    return updateAvatar;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUpdateAvatar(Boolean updateAvatar) {
    this.updateAvatar = updateAvatar;
  }

  public ProfileDTO(String name, Boolean updateAvatar) {
    super();
    this.name = name;
    this.updateAvatar = updateAvatar;
  }

  public ProfileDTO() {
  }
  
  
}
