/*
 * JPA entity storing a commit message for a subscription edit, keyed by a composite id of
 * subscription id and date, with Lombok accessors, constructors and toString.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity(name = "edited_subscriptions_messages")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class EditedSubscriptionMessage {
  
  @EmbeddedId
  private EditedSubscriptionMessageId id;

  private String commitMessage;

}
