/*
 * Carries comment ids; @NotNull accepts an empty list but not null.
 */
package com.valtevik.webhelp.feedback.comment;

import java.util.List;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RestoreCommentsInfoDTO {
  @NotNull
  private List<Long> commentIds;
}
