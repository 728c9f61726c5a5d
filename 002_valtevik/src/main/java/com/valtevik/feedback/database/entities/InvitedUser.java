/*
 * JPA entity recording an organization invitation, keyed by organization id and user email, with
 * the role, inviting user's id and invitation time.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.OrganizationRoles;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.sql.Timestamp;

@Entity(name = "invited_users")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class InvitedUser {

  @EmbeddedId
  private InvitedUserID id;
  
  /**
   * Stored as the constant's name, so renaming a role constant breaks existing rows.
   */
  @Enumerated(EnumType.STRING)
  private OrganizationRoles role;
  
  private Integer invitedByUserId;
  
  private Timestamp date;

  @Override
  public String toString() {
    // Reads the composite id, so id must be set.
    return "Invited user for: "  + id.getOrganizationId() + " is: " + id.getUserEmail() + ", date of invitation: " + date;
  }

}
