/*
 * Adds the required id of the version being edited to the shared version fields; equality also
 * compares the inherited fields.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class EditVersionRequestDTO extends BaseVersionRequestDTO {

  @NotNull
  private Integer versionId;
}
