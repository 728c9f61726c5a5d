/*
 * Describes one version of a site for the plugin and carries bean-validation rules: a site id is
 * required, and the base URL list must hold no duplicates, each entry a non-empty URL. Lombok's
 * equals and hashCode compare all four fields.
 */
package com.valtevik.webhelp.feedback.plugin;

import java.util.List;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.URL;
import org.hibernate.validator.constraints.UniqueElements;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class OxygenPluginVersionDTO {
  @NotNull
  private Integer siteId;

  private Integer versionId;
  
  private String version;
  
  @UniqueElements
  private List<@NotEmpty @URL String> baseURLs;
  
  public OxygenPluginVersionDTO() {}

  public OxygenPluginVersionDTO(Integer siteId, Integer versionId, String version,
      List<@NotEmpty @URL String> baseURLs) {
    this.siteId = siteId;
    this.versionId = versionId;
    this.version = version;
    this.baseURLs = baseURLs;
  }
}
