/*
 * JPA entity for an organization, with profile and policy links, a state string, a deletion
 * timestamp and the users attached to it. Identity for equals and hashCode rests only on the
 * generated numeric id.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
@ToString
@Entity(name = "organizations")
public class Organization {
  
  /**
   * Primitive int, so a new instance holds 0 until the IDENTITY insert assigns a value; equals and
   * hashCode both read it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private int id;

  /**
   * A string identifier kept apart from the numeric primary key.
   */
  private String organizationId;
  
  private String name;
  
  private String homeUrl;
  
  private String contactEmail;
 
  private String termsAndConditionsURL;
  
  private String privacyPolicyURL;

  private String logo;

  private String state;

  private Timestamp deletionDate;

  /**
   * mappedBy means User holds the foreign key; removing an organization cascades the removal to
   * its users, and the set is left out of toString.
   */
  @OneToMany(cascade = CascadeType.REMOVE, mappedBy="organization")
  @ToString.Exclude
  private Set<User> users;

  /**
   * Takes every field except id, which the database generates.
   */
  public Organization(String organizationId, String name, String homeUrl, String contactEmail,
      String termsAndConditionsURL, String privacyPolicyURL, String logo, String state, Timestamp deletionDate,
      Set<User> users) {
    this.organizationId = organizationId;
    this.name = name;
    this.homeUrl = homeUrl;
    this.contactEmail = contactEmail;
    this.termsAndConditionsURL = termsAndConditionsURL;
    this.privacyPolicyURL = privacyPolicyURL;
    this.logo = logo;
    this.state = state;
    this.deletionDate = deletionDate;
    this.users = users;
  }

  /**
   * Hashes only id, matching equals, so the hash changes once an unsaved instance receives its
   * generated id.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing runtime classes means instances of different classes never compare equal, even
    // with the same id.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Organization other = (Organization) obj;
    return id == other.id;
  }

}
