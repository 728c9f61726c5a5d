/*
 * Carries a site's ID, required non-empty name and version list, with Lombok-generated accessors,
 * equality and constructors.
 */
package com.valtevik.webhelp.feedback.plugin;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OxygenPluginSiteDTO {

  private Integer id;
  @NotEmpty
  private String name;
  private List<OxygenPluginVersionDTO> versions;

  @Override
  public String toString() {
    // Prints the versions through the list's own toString.
    return "Plugin SiteDTO [id=" + id + ", name=" + name + ", versions: " + versions + "]";
  }
}
