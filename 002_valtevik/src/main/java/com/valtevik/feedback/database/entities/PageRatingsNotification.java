/*
 * Records a site id together with a day value under a database-assigned id. Nothing in the entity
 * keeps the site and day pair unique.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_ratings_notifications")
public class PageRatingsNotification {
	/**
	 * IDENTITY generation leaves id null until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	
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

	public PageRatingsNotification() {
	}

	public PageRatingsNotification(Integer id, Integer siteId, Long day) {
		super();
		this.id = id;
		this.siteId = siteId;
		this.day = day;
	}

}
