package com.valtevik.webhelp.feedback.comment;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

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
