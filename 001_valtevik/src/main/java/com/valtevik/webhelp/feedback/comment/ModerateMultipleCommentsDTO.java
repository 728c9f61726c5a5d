/*
 * Carries a site id, a list of comment ids and one target state applied to all of them.
 */
package com.valtevik.webhelp.feedback.comment;

import java.util.List;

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
public class ModerateMultipleCommentsDTO {
  @NotNull
  private Integer siteId;
  
  @NotNull
  private List<Long> commentIds;
  
  @Pattern(regexp = "new|open|rejected|deleted|resolved|reopened")
  @NotEmpty
  private String newState;
}
