/*
 * Carries one site version's settings between the web layer and VersionDTOConverter, with Bean
 * Validation constraints on site ID, version string and base URLs, plus site, search, AI and debug
 * settings.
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

/**
 * Site version DTO.
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class VersionDTO {
  
  /**
   * The site ID.
   */
  @NotNull
  private Integer siteId;
  
  private Integer versionId;
  
  /**
   * Accepts dot-separated digit groups with an optional trailing letter segment: "2", "1.4.7" and
   * "1.0.beta" pass, while "v1", "1..2" and "1.0-rc" fail.
   */
  @Pattern(regexp="^\\d+(\\.\\d+)*(\\.[a-zA-Z]+)?$")
  @NotEmpty
  private String version;
  
  /**
   * Base URLs of the version.
   */
  @UniqueElements
  private List<@NotEmpty @URL String> baseURLs;
  
  /**
   * The converter fills this from the base URL flagged as default and leaves it null when none is
   * flagged.
   */
  private String defaultBaseUrl;
  
  /** Date when the component was last installed. */
  private Long installDate;
  
  /** Number of comments received by this version. */
  private Integer numberOfComments;
  
  private Boolean allowAnonymous;
  
  private String commentsModeration;
  
  private Boolean olderVersions = Boolean.FALSE;
  
  private Boolean allVersions = Boolean.FALSE;
  
  private String minVisibleVersion;
  
  /**
   * The converter fills this with the names of the same site's versions that compare lower than
   * this one, in comparator order.
   */
  private List<String> versionOlderVersions;
  
  private String organizationID;
  
  private boolean textSearchEnabled;
  
  private String textSearchLanguage;
  
  private boolean semanticSearchEnabled;
  
  private boolean feedbackComponentInstallationDebugModeEnabled;
  
  /**
   * The converter sets this, the chat bot debug flag and search summary to true only when the
   * organization's AI assistant is also enabled.
   */
  private boolean chatBotEnabled;
  
  private boolean searchSummaryEnabled;
  
  private boolean chatBotDebugModeEnabled;

}
