/*
 * Composite key embedded in EditedSubscriptionMessage; @Data supplies equals and hashCode over
 * both fields for key comparison, and JPA requires embedded ids to be Serializable.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

@Embeddable
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class EditedSubscriptionMessageId implements Serializable{
  private static final long serialVersionUID = 6964081199319528048L;
  
  private Integer subscriptionId;
  
  private Long date;

}
