/*
 * Three flags telling which site roles the current user holds; each defaults to false.
 */
package com.valtevik.webhelp.feedback.user;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class CurrentUserSiteRolesDTO {
  private boolean hasSitesToModerate;
  private boolean hasSitesToAdministrate;
  private boolean hasOwnSites;

}
