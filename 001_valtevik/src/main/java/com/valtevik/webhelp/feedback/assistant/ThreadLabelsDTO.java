/*
 * Holds a thread's four boolean label flags; Lombok @Data gives the primitive fields getters named
 * isHasError and so on.
 */
package com.valtevik.webhelp.feedback.assistant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ThreadLabelsDTO {
  boolean hasError;
  boolean hasInvalidatedMessage;
  boolean hasLikedMessage;
  boolean hasDislikedMessage;
}
