/*
 * Maps a row of the persistent_logins table, keyed by series, holding the token, the organization
 * and e-mail it belongs to, and the last_used time; Lombok generates both constructors and all
 * accessors.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A remember-me token of a user of an organization.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity(name = "persistent_logins")
public class PersistentLogins {
  /**
   * The series is the primary key, so the table holds at most one token row per series.
   */
  @Id
  private String series;

  private String organizationId;

  private String email;

  private String token;

  @Column(name = "last_used")
  private Timestamp lastUsed;
}
