/*
 * Carries a comment id and a target state. The pattern must match the whole value, so "open"
 * passes but "opened" fails, and @NotEmpty rejects null or "".
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ModerateCommentInfoDTO {
  @NotNull
  private Long commentId;

  @Pattern(regexp = "new|open|rejected|deleted|resolved|reopened")
  @NotEmpty
  private String newState;
}
