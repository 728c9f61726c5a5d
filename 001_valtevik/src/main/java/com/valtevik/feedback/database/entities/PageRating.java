/*
 * JPA entity storing two Integer counts, negativeOption and positiveOption, for one page id and
 * one Long day. The id comes from the database, and every other field has a plain getter and
 * setter.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_ratings")
public class PageRating {
  /**
   * With IDENTITY generation the database assigns the id on insert, so getId returns null until
   * the row has been saved.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  private Long pageId;
  /**
   * Stored exactly as callers pass it; nothing in this class converts or checks the day value.
   */
  private Long day;
  private Integer negativeOption;
  private Integer positiveOption;

  public PageRating(Integer id, Long pageId, Long day, Integer negativeOption,
      Integer positiveOption) {
    this.id = id;
    this.pageId = pageId;
    this.day = day;
    this.negativeOption = negativeOption;
    this.positiveOption = positiveOption;
  }

  /**
   * The no-argument constructor is what JPA uses to build instances when loading rows.
   */
  public PageRating() {}


  public Integer getId() {
    return id;
  }

  public Long getPageId() {
    return pageId;
  }

  public Long getDay() {
    return day;
  }

  public Integer getNegativeOption() {
    return negativeOption;
  }

  public Integer getPositiveOption() {
    return positiveOption;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setPageId(Long pageId) {
    this.pageId = pageId;
  }

  public void setDay(Long day) {
    this.day = day;
  }

  public void setNegativeOption(Integer negativeOption) {
    this.negativeOption = negativeOption;
  }

  public void setPositiveOption(Integer positiveOption) {
    this.positiveOption = positiveOption;
  }
}
