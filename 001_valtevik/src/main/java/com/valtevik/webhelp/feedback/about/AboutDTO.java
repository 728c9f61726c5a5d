package com.valtevik.webhelp.feedback.about;

import lombok.Getter;
import lombok.Setter;

/**
 * What GET /api/about answers: the build of the running program and the product name.
 */
@Getter
@Setter
public class AboutDTO {
  /**
   * The build identifier.
   */
  private String buildTime;
  /**
   * The abbreviated commit id of the build.
   */
  private String commitId;
  /**
   * The version of the program.
   */
  private String version;
  /**
   * The product name.
   */
  private String productName;
}
