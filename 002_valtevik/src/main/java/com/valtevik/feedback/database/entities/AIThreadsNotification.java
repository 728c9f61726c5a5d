/*
 * A JPA entity whose rows pair an organization id with a day value, built through the no-argument
 * or all-field constructor and read through plain accessors.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "ai_threads_notifications")
public class AIThreadsNotification {
  /**
   * The identity strategy has the database assign this value on insert instead of the application
   * choosing it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;

  private Integer organizationId;

  private Long day;

  public Integer getId() {
    return id;
  }

  public Integer getOrganizationId() {
    return organizationId;
  }

  public Long getDay() {
    return day;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setOrganizationId(Integer organizationId) {
    this.organizationId = organizationId;
  }

  public void setDay(Long day) {
    this.day = day;
  }

  public AIThreadsNotification() {
  }

  public AIThreadsNotification(Integer id, Integer organizationId, Long day) {
    this.id = id;
    this.organizationId = organizationId;
    this.day = day;
  }
}
