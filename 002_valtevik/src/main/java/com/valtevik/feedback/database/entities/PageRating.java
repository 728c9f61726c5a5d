/*
 * Holds one row of page ratings under a database-assigned id, with a page reference, a day value
 * and two integer option fields. JPA creates instances through the no-argument constructor and
 * then reads and writes them through the accessors.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_ratings")
public class PageRating {
	/**
	 * IDENTITY means the database assigns the id on insert, so a new instance keeps a null id
	 * until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	
	/**
	 * Long, the same type as SitePage.id, but no JPA relation links the two.
	 */
	private Long pageId;
	private Long day;
	private Integer negativeOption;
	private Integer positiveOption;
	
	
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
	public PageRating() {
		
	}
	public PageRating(Integer id, Long pageId, Long day, Integer negativeOption, Integer positiveOption) {
		super();
		this.id = id;
		this.pageId = pageId;
		this.day = day;
		this.negativeOption = negativeOption;
		this.positiveOption = positiveOption;
	}
}
