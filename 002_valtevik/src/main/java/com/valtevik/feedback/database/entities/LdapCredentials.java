/*
 * JPA entity that ties one LDAP uid to one User through a userId join column, with its own
 * database-generated key.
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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@Entity(name = "ldap_credentials")
public class LdapCredentials {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name="ldapCredentialsId")
  private Integer id;
  
  /**
   * Both the field and its generated setter are marked JsonIgnore, so the linked User is neither
   * written nor read as JSON; it is also left out of toString.
   */
  @JsonIgnore
  @OneToOne
  @JoinColumn(name = "userId", referencedColumnName = "userId")
  @Setter(onMethod = @__(@JsonIgnore))
  @ToString.Exclude
  private User user;
  
  private String ldapUid;

  /**
   * Sets only the uid, leaving id null for the database to assign on insert and user null until it
   * is linked.
   */
  public LdapCredentials(String ldapUid) {
    super();
    this.ldapUid = ldapUid;
  }
}
