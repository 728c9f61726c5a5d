/*
 * Holds a user id together with a date value. Lombok generates both constructors, the accessors
 * and toString.
 */
package com.valtevik.webhelp.feedback.subscription;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class SubscriptionDateDTO {
  private Integer userId;
  private Long date;
}
