/*
 * Pairs a user's info with a flag saying whether a role change needs confirmation.
 */
package com.valtevik.webhelp.feedback.user;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class RoleConfirmationDTO {

  private UserInfoDTO userInfoDTO;
  private boolean isConfiramtionRequired;
  
  public UserInfoDTO getUserInfoDTO() {
    return userInfoDTO;
  }
  /**
   * This is/set pair exposes the flag as the bean property confiramtionRequired, so accessor-based
   * mappers use that name and not the field name.
   */
  public boolean isConfiramtionRequired() {
    return isConfiramtionRequired;
  }
  public void setUserInfoDTO(UserInfoDTO userInfoDTO) {
    this.userInfoDTO = userInfoDTO;
  }
  public void setConfiramtionRequired(boolean isConfiramtionRequired) {
    this.isConfiramtionRequired = isConfiramtionRequired;
  }
  
  
}
