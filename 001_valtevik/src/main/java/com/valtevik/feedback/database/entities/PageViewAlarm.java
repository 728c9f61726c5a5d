/*
 * JPA entity storing an Integer threshold under a composite key of organization, date and alarm
 * type held in PageViewAlarmId.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

@Entity(name = "page_views_alarm")
public class PageViewAlarm {
  /**
   * The key is set by the caller rather than generated, so it must be filled in before persisting.
   */
  @EmbeddedId
  private PageViewAlarmId id;
  private Integer threshold;

  public PageViewAlarmId getId() {
    return id;
  }

  public Integer getThreshold() {
    return threshold;
  }

  public void setId(PageViewAlarmId id) {
    this.id = id;
  }

  public void setThreshold(Integer threshold) {
    this.threshold = threshold;
  }

  public PageViewAlarm(PageViewAlarmId id, Integer threshold) {
    this.id = id;
    this.threshold = threshold;
  }

  public PageViewAlarm() {}
}
