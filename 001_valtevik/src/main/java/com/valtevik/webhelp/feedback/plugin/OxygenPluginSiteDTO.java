/*
 * Carries a site's id, name and version list to the plugin. Bean validation requires a non-empty
 * name, and toString prints all three fields.
 */
package com.valtevik.webhelp.feedback.plugin;

import java.util.List;

import jakarta.validation.constraints.NotEmpty;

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
    return "Plugin SiteDTO [id=" + id + ", name=" + name + ", versions: "
        + versions + "]";
  }
}
