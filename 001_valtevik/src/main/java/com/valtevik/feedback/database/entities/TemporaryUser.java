/*
 * Maps a row of temporary_users to a JPA entity holding a token, an OAuth user id, a provider
 * name, a full name and an expiry timestamp. The five-argument constructor converts the given
 * java.util.Date to a java.sql.Timestamp by its millisecond value, while setExpiryDate takes a
 * Timestamp directly. The id is generated by the database on insert.
 */
package com.valtevik.feedback.database.entities;

import java.sql.Timestamp;
import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * This entity holds a temporary user with data from an OAuth profile.
 */
@Entity(name = "temporary_users")
public class TemporaryUser {

  /**
   * The id of the entity.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The token.
   */
  private String token;

  /**
   * The OAuth user id.
   */
  private String oauthUserId;

  /**
   * The name of the OAuth provider.
   */
  private String oauthProvider;

  /**
   * The expiration date of the temporary user.
   */
  private Timestamp expiryDate;
  
  /**
   * JPA needs this no-argument constructor to build instances from rows; it leaves every field
   * null.
   */
  public TemporaryUser() {  }

  /**
   * expiryDate must not be null, because getTime is called on it and would throw
   * NullPointerException. The name field is assigned here even though it is declared below the
   * constructor; Java does not require fields to be declared first.
   */
  public TemporaryUser(String token, String oauthUserId, String oauthProvider, String name, Date expiryDate) {
    super();
    this.token = token;
    this.oauthUserId = oauthUserId;
    this.oauthProvider = oauthProvider;
    this.name = name;
    // Copies the millisecond instant into a new Timestamp, so later changes to the caller's Date
    // do not reach this entity.
    this.expiryDate = new Timestamp(expiryDate.getTime());
  }

  /**
   * Full name of the user.
   */
  private String name;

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

  public void setExpiryDate(Timestamp expiryDate) {
    this.expiryDate = expiryDate;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Lists all six fields through their getters; expiryDate prints in Timestamp's own date-time
    // format.
    return "TemporaryUser(id=" + this.getId() + ", token=" + this.getToken() + ", oauthUserId="
        + this.getOauthUserId() + ", oauthProvider=" + this.getOauthProvider() + ", expiryDate=" + this.getExpiryDate()
        + ", name=" + this.getName() + ")";
  }

}
