/*
 * Holds the version settings shared by create and edit requests, checked by Bean Validation
 * through each field's constraints and the two class-level constraints, with Lombok supplying
 * accessors, constructors and equals/hashCode.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.validator.constraints.URL;
import org.hibernate.validator.constraints.UniqueElements;

@BaseVersionRequest
@BaseVersionDefaultBaseUrl
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class BaseVersionRequestDTO {

  /**
   * Needs at least two characters that start and end with a letter or digit, so "1.0-rc" passes
   * and "a" fails.
   */
  @Pattern(regexp = "^[a-zA-Z0-9][a-zA-Z0-9.-]*[a-zA-Z0-9]$")
  @NotEmpty
  private String version;

  /**
   * Duplicate URLs are rejected, and each entry must begin with "http".
   */
  @UniqueElements
  private List<@NotEmpty @URL @BaseURL @Pattern(regexp = "^(http|https.*$).*") String> baseURLs;
  private Long installDate;

  @NotNull
  private Boolean olderVersions;

  @NotNull
  private Boolean allVersions;

  /**
   * Null passes; otherwise it takes dot-separated numbers with an optional dotted letter suffix,
   * so "2.1.beta" passes and "2.1-beta" fails.
   */
  @Pattern(regexp = "^\\d+(\\.\\d+)*(\\.[a-zA-Z]+)?$")
  private String minVisibleVersion;

  private String defaultBaseUrl;

  private boolean feedbackComponentInstallationDebugModeEnabled;
}
