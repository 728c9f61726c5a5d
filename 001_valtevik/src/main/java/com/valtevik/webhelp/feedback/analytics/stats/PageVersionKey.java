package com.valtevik.webhelp.feedback.analytics.stats;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Represents a composite map key: date range index and version id.
 */
@Getter
@EqualsAndHashCode
public class PageVersionKey {
  /**
   * The date range index. 
   */
  private Integer index;
  /**
   * The version id.
   */
  private Integer versionId;
  /**
   * Lombok equality over both fields lets a key built at lookup time match the key built when the
   * map was filled.
   */
  public PageVersionKey(Integer index, Integer versionId) {
    super();
    this.index = index;
    this.versionId = versionId;
  }
}
