/*
 * Pairs one site's descriptor with a single aggregated count, such as views or comments. NON_NULL
 * makes Jackson omit either part when it is null.
 */
package com.valtevik.webhelp.feedback.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Summarizes key statistics for a site.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SiteStatisticsSummaryDTO {
	
	/**
	 * Site information.
	 */
	private SiteStatisticsOptionDTO site;
	
	/**
	 * Aggregated value (e.g. total views or comments).
	 */
	private Long countValue;
	
	public void setSite(SiteStatisticsOptionDTO site) {
		this.site = site;
	}

	public void setCountValue(Long countValue) {
		this.countValue = countValue;
	}

	public SiteStatisticsOptionDTO getSite() {
		return site;
	}

	public Long getCountValue() {
		return countValue;
	}

	/**
	 * Stores both arguments unchecked, so a null countValue is left out of the JSON instead of
	 * being written as 0.
	 */
	public SiteStatisticsSummaryDTO(SiteStatisticsOptionDTO site, 
			Long countValue) {
		super();
		this.site = site;
		this.countValue = countValue;
	}
	
	public SiteStatisticsSummaryDTO() {
	}
	
}
