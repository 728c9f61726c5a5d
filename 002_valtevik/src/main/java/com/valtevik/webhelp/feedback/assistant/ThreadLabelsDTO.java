package com.valtevik.webhelp.feedback.assistant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Thread labels data transfer object.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ThreadLabelsDTO {
  /**
   * Has error.
   */
  boolean hasError;
  /**
   * Has invalidated message
   */
  boolean hasInvalidatedMessage;
  /**
   * Has at least one liked message
   */
  boolean hasLikedMessage;
  /**
   * Has at least one disliked message
   */
  boolean hasDislikedMessage;
}
