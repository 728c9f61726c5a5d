/*
 * JPA entity holding one view count per organization, site, page and day, under a
 * database-generated Long id. There are two constructors with overlapping argument types: the
 * five-argument one leaves id null for new rows and takes organizationId first, while the
 * six-argument one takes id first and organizationId last. Getters and setters are plain, and
 * toString prints every field.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_views_record")
public class PageViewRecord {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private Integer siteId;
  /**
   * Explicit column name site_page_id; the other fields get their column names from the provider's
   * naming strategy.
   */
  @Column(name = "site_page_id")
  private Long sitePageId;
  private Long day;
  /**
   * Integer count, so a value above Integer.MAX_VALUE cannot be stored here.
   */
  private Integer viewCount;
  private Integer organizationId;

  /**
   * Argument order is organizationId, siteId, sitePageId, day, viewCount. For example, new
   * PageViewRecord(7, 3, 42L, day, 10) gives organization 7, site 3, page 42 and 10 views, with id
   * left null until insert.
   */
  public PageViewRecord(Integer organizationId, Integer siteId, Long sitePageId, Long day,
      Integer viewCount) {
    this.organizationId = organizationId;
    this.siteId = siteId;
    this.sitePageId = sitePageId;
    this.day = day;
    this.viewCount = viewCount;
  }

  public Long getId() {
    return id;
  }

  public Integer getSiteId() {
    return siteId;
  }

  public Long getSitePageId() {
    return sitePageId;
  }

  public Long getDay() {
    return day;
  }

  public Integer getViewCount() {
    return viewCount;
  }


  public Integer getOrganizationId() {
    return organizationId;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setSiteId(Integer siteId) {
    this.siteId = siteId;
  }

  public void setSitePageId(Long sitePageId) {
    this.sitePageId = sitePageId;
  }

  public void setDay(Long day) {
    this.day = day;
  }

  public void setViewCount(Integer viewCount) {
    this.viewCount = viewCount;
  }

  public void setOrganizationId(Integer organizationId) {
    this.organizationId = organizationId;
  }

  /**
   * Here id comes first and organizationId last, the reverse of the five-argument constructor, so
   * swapping the two calls moves organization and site values into the wrong fields.
   */
  public PageViewRecord(Long id, Integer siteId, Long sitePageId, Long day, Integer viewCount,
      Integer organizationId) {
    this.id = id;
    this.siteId = siteId;
    this.sitePageId = sitePageId;
    this.day = day;
    this.viewCount = viewCount;
    this.organizationId = organizationId;
  }

  /**
   * Required by JPA to create instances when loading rows.
   */
  public PageViewRecord() {}

  @Override
  public String toString() {
    return "PageViewRecord(id=" + this.getId() + ", siteId=" + this.getSiteId() + ", sitePageId="
        + this.getSitePageId() + ", day=" + this.getDay() + ", viewCount=" + this.getViewCount()
        + ", organizationId=" + this.getOrganizationId() + ")";
  }
  
  
}
