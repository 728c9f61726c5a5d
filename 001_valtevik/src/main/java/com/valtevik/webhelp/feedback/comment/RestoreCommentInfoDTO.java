/*
 * Carries one comment id; Lombok @Data adds accessors, equals, hashCode and toString.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RestoreCommentInfoDTO {
  @NotNull
  private Long commentId;
}
