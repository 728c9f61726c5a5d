/*
 * A JPA entity for transfer_ownership that records, per site, a current owner id, a new owner id
 * and a timestamp. The site id is the primary key and is not generated, so the caller sets it and
 * the table holds at most one row per site. Owners are stored as plain integer ids in the
 * c_ownerId and n_ownerId columns, with no mapped association.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.sql.Timestamp;

/**
 * Represents the ownership of a site, with information regarding the new and
 * the current owner.
 * 
 */
@Entity(name = "transfer_ownership")
public class TransferOwnership {

  /**
   * Null fields appear as the text "null".
   */
  @Override
  public String toString() {
    return "Transfer ownership for: " + siteId + ", current owner: " + currentOwnerId + ", new owner: " + newOwnerId
        + ", date: " + date;
  }

  public Integer getSiteId() {
    return siteId;
  }

  public Integer getCurrentOwnerId() {
    return currentOwnerId;
  }

  public Integer getNewOwnerId() {
    return newOwnerId;
  }

  public Timestamp getDate() {
    return date;
  }

  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

  public void setCurrentOwnerId(Integer currentOwnerId) {
    this.currentOwnerId = currentOwnerId;
  }

  public void setNewOwnerId(Integer newOwnerId) {
    this.newOwnerId = newOwnerId;
  }

  public void setDate(Timestamp date) {
    this.date = date;
  }

  /**
   * siteId is the key, so it must be given before the entity is saved.
   */
  public TransferOwnership(Integer siteId, Integer currentOwnerId, Integer newOwnerId, Timestamp date) {
    this.siteId = siteId;
    this.currentOwnerId = currentOwnerId;
    this.newOwnerId = newOwnerId;
    this.date = date;
  }

  public TransferOwnership() {
  }

  /**
   * Assigned by the caller; a second record for the same site has the same key as the first.
   */
  @Id
  private Integer siteId;

  @Column(name = "c_ownerId") // c from current
  private Integer currentOwnerId;

  @Column(name = "n_ownerId") // n from new
  private Integer newOwnerId;

  private Timestamp date;
}
