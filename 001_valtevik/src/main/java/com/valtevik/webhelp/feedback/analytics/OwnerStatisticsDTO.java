/*
 * Holds account-wide analytics totals for one recorded date, plus a per-site breakdown. Because of
 * NON_NULL, Jackson leaves every null field out of the JSON. All numeric fields are boxed Long, so
 * an unset metric stays null and disappears from the output rather than showing as 0. The nested
 * SiteStatisticsDTO list carries the same metrics per site, and each site may nest
 * VersionStatisticsDTO entries. The object is filled either through the no-arg constructor plus
 * setters or through the all-arguments constructor. Neither path validates its inputs, and both
 * store the list reference as given.
 */
package com.valtevik.webhelp.feedback.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Represents account-wide statistics including page views and engagement metrics.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OwnerStatisticsDTO {

	/**
	 * Recorded date.
	 */
	private Long date;
	
	/**
	 * Total page views for the account.
	 */
	private Long totalPageViews;
	
	/**
	 * Total number of comments.
	 */
	private Long totalNumberOfComments;
	
	/**
	 * Total number of AI Assistant threads users.
	 */
	private Long totalNumberOfAssistantThreadsUsers;
	
	/**
	 * Total number of AI Assistant threads.
	 */
	private Long totalNumberOfAssistantThreads;
	
	/**
	 * Total number of AI Assistant search summaries.
	 */
	private Long totalNumberOfAssistantSearchSummaries;

	/**
	 * List of statistics for each site under the account.
	 */
	private List<SiteStatisticsDTO> sitesPageViews;
	
	  public void setDate(Long date) {
	    this.date = date;
	  }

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
	   * Stores the caller's list reference as is, so later changes to that list show through this
	   * object and its serialized form.
	   */
	  public void setSitesPageViews(List<SiteStatisticsDTO> sitesPageViews) {
	    this.sitesPageViews = sitesPageViews;
	  }

	  /**
	   * Jackson derives JSON property names from these getter names, so renaming a getter changes
	   * the field name in the response.
	   */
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

	  /**
	   * Returns the held list itself, or null when it was never set, in which case Jackson drops
	   * the field.
	   */
	  public List<SiteStatisticsDTO> getSitesPageViews() {
	    return sitesPageViews;
	  }

	  /**
	   * Leaves every field null, so nothing is serialized until setters run.
	   */
	  public OwnerStatisticsDTO() {
	  }

	  /**
	   * Five of the arguments are Long totals of the same type, so swapping two of them still
	   * compiles but mislabels metrics in the output.
	   */
	  public OwnerStatisticsDTO(Long date, 
	      Long totalPageViews,
	      Long totalNumberOfComments, 
	      Long totalNumberOfAssistantThreadsUsers, 
	      Long totalNumberOfAssistantThreads,
	      Long totalNumberOfAssistantSearchSummaries, 
	      List<SiteStatisticsDTO> sitesPageViews) {
	    super();
	    this.date = date;
	    this.totalPageViews = totalPageViews;
	    this.totalNumberOfComments = totalNumberOfComments;
	    this.totalNumberOfAssistantThreadsUsers = totalNumberOfAssistantThreadsUsers;
	    this.totalNumberOfAssistantThreads = totalNumberOfAssistantThreads;
	    this.totalNumberOfAssistantSearchSummaries = totalNumberOfAssistantSearchSummaries;
	    this.sitesPageViews = sitesPageViews;
	  }
	}
