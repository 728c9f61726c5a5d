/*
 * Maps one threshold value to a composite key of organization id, date and alarm type, so each
 * such triple holds at most one threshold row.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

@Entity(name = "page_views_alarm")
public class PageViewAlarm {
	/**
	 * All three key fields must be set before persisting, because nothing generates them.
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
	public PageViewAlarm() {
	}
	public PageViewAlarm(PageViewAlarmId id, Integer threshold) {
		super();
		this.id = id;
		this.threshold = threshold;
	}
	
}
