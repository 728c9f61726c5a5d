/*
 * Describes one documentation version for the plugin: its required site ID, version ID, name and
 * base URLs, compared by field values.
 */
package com.valtevik.webhelp.feedback.plugin;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.validator.constraints.URL;
import org.hibernate.validator.constraints.UniqueElements;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class OxygenPluginVersionDTO {

  @NotNull
  private Integer siteId;
  private Integer versionId;
  private String version;
  /**
   * Validation rejects duplicate URLs and any entry that is empty or not a well-formed URL.
   */
  @UniqueElements
  private List<@NotEmpty @URL String> baseURLs;

}
