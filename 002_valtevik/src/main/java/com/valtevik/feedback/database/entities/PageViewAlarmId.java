/*
 * Composite primary key embedded in PageViewAlarm. It is Serializable because JPA requires that of
 * composite keys, and Lombok's @Data supplies equals and hashCode over all three fields, which the
 * persistence context uses to match keys.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Embeddable;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Embeddable
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PageViewAlarmId implements Serializable {

	/**
	 * Fixed so that serialized keys stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 3768396803273870276L;

	private Integer organizationId;
	
	private Long           date;
	private String	  alarmType;
	
	
	public Integer getOrganizationId() {
		return organizationId;
	}
	public Long getDate() {
		return date;
	}
	public String getAlarmType() {
		return alarmType;
	}
	public void setOrganizationId(Integer organizationId) {
		this.organizationId = organizationId;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}
	
	
}
