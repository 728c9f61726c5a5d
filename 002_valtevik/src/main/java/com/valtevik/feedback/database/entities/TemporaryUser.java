/*
 * A JPA entity for the temporary_users table that holds an OAuth identity, made of provider,
 * provider-side user id and display name, under a token together with an expiry moment. The
 * constructor turns the expiry from a java.util.Date into a java.sql.Timestamp, and the id is
 * filled in by the database on insert.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Represents a temporary storage of a user created from an OAuth authentication.
 * 
 */
@Entity(name = "temporary_users")
public class TemporaryUser {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private String token;
  private String oauthUserId;
  private String oauthProvider;
  private Timestamp expiryDate;
  private String name;
  
  /**
   * expiryDate must not be null, since getTime() is called on it. A new Timestamp is built from
   * its millisecond value, e.g. a Date at 1000 ms gives a Timestamp at 1000 ms, so later changes
   * to the passed Date do not reach this entity. The id is left null.
   */
  public TemporaryUser(String token, String oauthUserId, String oauthProvider, String name, Date expiryDate) {
    this.token = token;
    this.oauthUserId = oauthUserId;
    this.oauthProvider = oauthProvider;
    this.name = name;
    this.expiryDate = new Timestamp(expiryDate.getTime());
  }

  public Long getId() {
    return id;
  }

  public String getToken() {
    return token;
  }

  public String getOauthUserId() {
    return oauthUserId;
  }

  public String getOauthProvider() {
    return oauthProvider;
  }

  public Timestamp getExpiryDate() {
    return expiryDate;
  }

  public String getName() {
    return name;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setOauthUserId(String oauthUserId) {
    this.oauthUserId = oauthUserId;
  }

  public void setOauthProvider(String oauthProvider) {
    this.oauthProvider = oauthProvider;
  }

  /**
   * Unlike the constructor, this stores the given Timestamp object as is, with no conversion.
   */
  public void setExpiryDate(Timestamp expiryDate) {
    this.expiryDate = expiryDate;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Required by JPA to create instances when loading rows.
   */
  public TemporaryUser() {
  }

  /**
   * The output includes the stored token string.
   */
  @Override
  public String toString() {
    return "TemporaryUser(id=" + this.getId() + ", token=" + this.getToken() + ", oauthUserId=" + this.getOauthUserId()
        + ", oauthProvider=" + this.getOauthProvider() + ", expiryDate=" + this.getExpiryDate() + ", name="
        + this.getName() + ")";
  }
  
}
