/*
 * Embeddable composite key pairing an organization id string with a user email, whose
 * Lombok-generated equals and hashCode let JPA compare keys by value.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Embeddable;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Embeddable
public class InvitedUserID implements Serializable{
  private static final long serialVersionUID = 1L;

  private String organizationId;
  
  private String userEmail;
}
