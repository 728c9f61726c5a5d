/*
 * Bundles a site's per-date statistics list with a ranking of its popular pages into one response
 * object.
 */
package com.valtevik.webhelp.feedback.analytics;

import com.valtevik.webhelp.feedback.analytics.page.PopularPageDTO;

import java.util.List;

/**
 * This class carries no NON_NULL annotation of its own, so whether null lists appear in the JSON
 * depends on the mapper's default inclusion.
 */
public class SiteUsageStatisticsDTO {
  
	/**
	 * Site statistics list.
	 */
	private List<SiteVersionsStatisticsDTO> siteStatistics;
	
	/**
	 * Page rankings from the site. 
	 */
	private List<PopularPageDTO> popularPages;
	
	public void setSiteStatistics(List<SiteVersionsStatisticsDTO> siteStatistics) {
		this.siteStatistics = siteStatistics;
	}

	public void setPopularPages(List<PopularPageDTO> popularPages) {
		this.popularPages = popularPages;
	}

	public List<SiteVersionsStatisticsDTO> getSiteStatistics() {
		return siteStatistics;
	}

	public List<PopularPageDTO> getPopularPages() {
		return popularPages;
	}
	
	/**
	 * Keeps both lists by reference without checks, and either may be null.
	 */
	public SiteUsageStatisticsDTO(List<SiteVersionsStatisticsDTO> siteStatistics, 
			List<PopularPageDTO> popularPages) {
		super();
		this.siteStatistics = siteStatistics;
		this.popularPages = popularPages;
	}

	public SiteUsageStatisticsDTO() {
	}
}
