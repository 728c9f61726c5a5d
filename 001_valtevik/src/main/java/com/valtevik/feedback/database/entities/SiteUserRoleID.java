package com.valtevik.feedback.database.entities;

import java.io.Serializable;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Id of the role of a user in a site.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Embeddable
public class SiteUserRoleID implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * User id.
   */
  private Integer userId;

  /**
   * Site id.
   */
  private Integer siteId;

  /**
   * @return the userId
   */
  public Integer getUserId() {
    // Together with siteId, identifies a single role row, so a user holds at most one role per
    // site.
    return userId;
  }

  /**
   * @return the siteId
   */
  public Integer getSiteId() {
    return siteId;
  }

  /**
   * @param userId the userId to set
   */
  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  /**
   * @param siteId the siteId to set
   */
  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

}
