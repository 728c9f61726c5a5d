/*
 * Carries a comment id, the new text and a user id. @NotEmpty rejects null or "" text but accepts
 * text made only of spaces.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class EditCommentInfoDTO {
  @NotNull
  private Long commentId;

  @NotEmpty
  private String text;
  
  @NotNull
  private Integer userId;
}
