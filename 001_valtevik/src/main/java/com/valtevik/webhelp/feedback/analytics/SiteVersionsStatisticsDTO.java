package com.valtevik.webhelp.feedback.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Represents analytics data for a specific site, optionally broken down by version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SiteVersionsStatisticsDTO {
	/**
	 * The date for which the statistics are collected.
	 */
	private Long date;

	/**
	 * Total number of page views for the site.
	 */
	private Long totalPageViews;

	/**
	 * Total number of comments on the site.
	 */
	private Long totalNumberOfComments;
	
	/**
	 * Total number of AI Assistant threads users on the site.
	 */
	private Long totalNumberOfAssistantThreadsUsers;

	/**
	 * Total number of AI Assistant threads on the site.
	 */
	private Long totalNumberOfAssistantThreads;
	
	/**
	 * Total number of AI Assistant search summaries.
	 */
	private Long totalNumberOfAssistantSearchSummaries;

	/**
	 * Total page views per version.
	 */
	private List<VersionStatisticsDTO> versionsStatistics;

	/**
	 * The unit of date is set by the caller; nothing here converts or checks it.
	 */
	public void setDate(Long date) {
	    this.date = date;
	}
	
	/**
	 * Nothing checks that this total equals the sum of the per-version page views.
	 */
	public void setTotalPageViews(Long totalPageViews) {
	    this.totalPageViews = totalPageViews;
	}
	
	public void setTotalNumberOfComments(Long totalNumberOfComments) {
	    this.totalNumberOfComments = totalNumberOfComments;
	}
	
	public void setTotalNumberOfAssistantThreadsUsers(Long totalNumberOfAssistantThreadsUsers) {
	    this.totalNumberOfAssistantThreadsUsers = totalNumberOfAssistantThreadsUsers;
	}
	
	public void setTotalNumberOfAssistantThreads(Long totalNumberOfAssistantThreads) {
	    this.totalNumberOfAssistantThreads = totalNumberOfAssistantThreads;
	}
	
	public void setTotalNumberOfAssistantSearchSummaries(Long totalNumberOfAssistantSearchSummaries) {
	    this.totalNumberOfAssistantSearchSummaries = totalNumberOfAssistantSearchSummaries;
	}
	
	/**
	 * Stores the caller's list itself. The list serializes under versionsStatistics, while
	 * SiteStatisticsDTO uses versionsPageViews for the same element type.
	 */
	public void setVersionsStatistics(List<VersionStatisticsDTO> versionsStatistics) {
	    this.versionsStatistics = versionsStatistics;
	}

	public Long getDate() {
	  return date;
	}
	
	public Long getTotalPageViews() {
	  return totalPageViews;
	}
	
	public Long getTotalNumberOfComments() {
	  return totalNumberOfComments;
	}
	
	public Long getTotalNumberOfAssistantThreadsUsers() {
	  return totalNumberOfAssistantThreadsUsers;
	}
	
	public Long getTotalNumberOfAssistantThreads() {
	  return totalNumberOfAssistantThreads;
	}
	
	public Long getTotalNumberOfAssistantSearchSummaries() {
	  return totalNumberOfAssistantSearchSummaries;
	}
	
	public List<VersionStatisticsDTO> getVersionsStatistics() {
	  return versionsStatistics;
	}
	
	/**
	 * Arguments follow field order. Every value is boxed, so any may be null, and NON_NULL drops
	 * that key from the JSON rather than writing null.
	 */
	public SiteVersionsStatisticsDTO(Long date, 
	    Long totalPageViews,
	    Long totalNumberOfComments, 
	    Long totalNumberOfAssistantThreadsUsers, 
	    Long totalNumberOfAssistantThreads,
	    Long totalNumberOfAssistantSearchSummaries, 
	    List<VersionStatisticsDTO> versionsStatistics) {
	  super();
	  this.date = date;
	  this.totalPageViews = totalPageViews;
	  this.totalNumberOfComments = totalNumberOfComments;
	  this.totalNumberOfAssistantThreadsUsers = totalNumberOfAssistantThreadsUsers;
	  this.totalNumberOfAssistantThreads = totalNumberOfAssistantThreads;
	  this.totalNumberOfAssistantSearchSummaries = totalNumberOfAssistantSearchSummaries;
	  this.versionsStatistics = versionsStatistics;
	}
	
	/**
	 * Leaves every field null, so it serializes as "{}" until setters run.
	 */
	public SiteVersionsStatisticsDTO() {
	  }
	}
