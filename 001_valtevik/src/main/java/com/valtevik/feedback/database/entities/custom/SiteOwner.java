package com.valtevik.feedback.database.entities.custom;

/**
 * The owner details (email, name and avatar) of a site.
 */
public interface SiteOwner {
  /**
   * One row per site, carrying its owner's email, name and avatar.
   */
  Integer getSiteId();
  String getOwnerEmail();
  String getOwnerName();
  String getOwnerAvatar();
}
