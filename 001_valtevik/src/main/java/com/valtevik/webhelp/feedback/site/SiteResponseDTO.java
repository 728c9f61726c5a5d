/*
 * Pairs a list of site items with a sitesLeft flag. Lombok supplies the getters, setters and both
 * constructors.
 */
package com.valtevik.webhelp.feedback.site;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SiteResponseDTO {

  private List<SiteItemDTO> sites;
  private boolean sitesLeft;

}
