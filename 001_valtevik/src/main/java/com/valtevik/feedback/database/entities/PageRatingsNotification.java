/*
 * JPA entity recording a site id and a Long day under a database-generated id. The three-argument
 * constructor sets every field, and the empty one is used by JPA when loading.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_ratings_notifications")
public class PageRatingsNotification {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  /**
   * No unique key is declared on siteId and day here, so the same pair can be stored more than
   * once.
   */
  private Integer siteId;
  private Long day;

  public Integer getId() {
    return id;
  }


  public Integer getSiteId() {
    return siteId;
  }

  public Long getDay() {
    return day;
  }


  public void setId(Integer id) {
    this.id = id;
  }

  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

  public void setDay(Long day) {
    this.day = day;
  }

  public PageRatingsNotification() {}

  public PageRatingsNotification(Integer id, Integer siteId, Long day) {
    this.id = id;
    this.siteId = siteId;
    this.day = day;
  }
}
