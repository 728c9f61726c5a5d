package com.valtevik.webhelp.feedback.version;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A deployment with the state of its content index and whether its pages were visited.
 */
@Getter
@Setter
@NoArgsConstructor
public class VersionDetailsDTO {

  private VersionDTO version;

  private String contentIndex;

  private boolean installed;

  private boolean errorObtainingContentIndex;
}
