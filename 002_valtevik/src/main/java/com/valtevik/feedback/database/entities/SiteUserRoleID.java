package com.valtevik.feedback.database.entities;

import jakarta.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * Represents the 'site_user' public role entity identifier.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Embeddable
public class SiteUserRoleID implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Represents the user id for that site role.
   */
  private Integer userId;

  /**
   * Represents the site related to that site role.
   */
  private Integer siteId;


}
