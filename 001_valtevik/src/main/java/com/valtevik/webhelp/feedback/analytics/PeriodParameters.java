package com.valtevik.webhelp.feedback.analytics;

import java.util.List;

/**
 * Defines time period configurations for analytics queries.
 */
public class PeriodParameters {

	/**
	 * Start date of the period.
	 */
	private Long startDate;
	
	/**
	 * End date of the period.
	 */
	private Long endDate;
	
	/**
	 * List of dates included in the period.
	 */
	private List<Long> dates;

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public void setDates(List<Long> dates) {
		this.dates = dates;
	}

	public Long getStartDate() {
		return startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public List<Long> getDates() {
		return dates;
	}

	/**
	 * Nothing checks that dates lie between startDate and endDate or are in order; callers keep
	 * these consistent.
	 */
	public PeriodParameters(Long startDate, 
			Long endDate,
			List<Long> dates) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
		this.dates = dates;
	}

	/**
	 * All three fields stay null until set.
	 */
	public PeriodParameters() {
	}
}
