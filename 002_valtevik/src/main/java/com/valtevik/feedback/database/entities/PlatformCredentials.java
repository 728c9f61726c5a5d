/*
 * Maps a row of platform_credentials that is one-to-one with a User, joined on the userId column,
 * and holds the password, status, registration date and reset-token data. Jackson skips the user,
 * password and reset token when serializing, and toString leaves the same three out.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The password and account status of a user who signs in with the platform's own form.
 */
@NoArgsConstructor
@Getter
@Setter
@ToString
@Entity(name = "platform_credentials")
public class PlatformCredentials {
  /**
   * The database identity column assigns the id, so it stays null until the row is inserted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "platformCredentialsId")
  private Integer id;

  /**
   * JsonIgnore sits on both the field and the Lombok setter, so the user is left out of
   * serialization and is not bound during deserialization either.
   */
  @JsonIgnore
  @OneToOne
  @JoinColumn(name = "userId", referencedColumnName = "userId")
  @Setter(onMethod = @__(@JsonIgnore))
  @ToString.Exclude
  private User user;

  @JsonIgnore
  @ToString.Exclude
  private String password;

  private String status;

  private Timestamp registrationDate;

  @JsonIgnore
  @ToString.Exclude
  private String resetPasswordToken;

  private Timestamp tokenCreationDate;

  private boolean tryLegacyPassword;

  /**
   * Sets only the password and status; the id, user, dates and token stay null, and
   * tryLegacyPassword stays false.
   */
  public PlatformCredentials(String password, String status) {
    this.password = password;
    this.status = status;
  }
}
