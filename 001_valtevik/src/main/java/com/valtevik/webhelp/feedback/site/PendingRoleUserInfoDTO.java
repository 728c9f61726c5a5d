/*
 * Extends a user's info with the role the user currently holds and a role still pending. The user
 * fields come either from an existing UserInfoDTO or from the superclass defaults.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

public class PendingRoleUserInfoDTO extends UserInfoDTO {
  private String pendingRole;
  private String currentRole;

  public PendingRoleUserInfoDTO(UserInfoDTO userInfoDTO, String pendingRole, String currentRole) {
    // Passes ten values read from the given DTO to the superclass constructor. A null userInfoDTO
    // throws NullPointerException here, before any role is set.
    super(
        userInfoDTO.isAnonymous(),
        userInfoDTO.isDeletedAccount(),
        userInfoDTO.isPlatformAccount(),
        userInfoDTO.getUserId(),
        userInfoDTO.getEmail(),
        userInfoDTO.getName(),
        userInfoDTO.isPublishTermsAccepted(),
        userInfoDTO.getAvatar(),
        userInfoDTO.isOAuthLogin(),
        userInfoDTO.getTimeUntilDeletion());
    
    this.pendingRole = pendingRole;
    this.currentRole = currentRole;
  }

  public String getPendingRole() {
    return pendingRole;
  }

  public String getCurrentRole() {
    return currentRole;
  }

  public void setPendingRole(String pendingRole) {
    this.pendingRole = pendingRole;
  }

  public void setCurrentRole(String currentRole) {
    this.currentRole = currentRole;
  }

  /**
   * Constructor.
   * 
   * @param pendingRole Pending role.
   * @param currentRole Current role.
   */
  public PendingRoleUserInfoDTO(String pendingRole, String currentRole) {
    // The implicit no-argument superclass constructor runs first, so the inherited user fields are
    // not filled from any source here. Only the two roles are set.
    this.pendingRole = pendingRole;
    this.currentRole = currentRole;
  }

  /**
   * Leaves both roles null until the setters assign them.
   */
  public PendingRoleUserInfoDTO() {}

}
