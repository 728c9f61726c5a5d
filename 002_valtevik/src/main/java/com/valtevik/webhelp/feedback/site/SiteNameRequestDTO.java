package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The name of a site, which a request repeats to confirm the site it acts on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SiteNameRequestDTO {

  @NotEmpty
  private String siteName;
}
