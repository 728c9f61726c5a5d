package com.valtevik.webhelp.feedback.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Represents analytics data for a specific site, optionally broken down by version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SiteStatisticsDTO {
	/**
	 * ID of the site.
	 */
	private Integer id;

	/**
	 * Name of the site.
	 */
	private String name;

	/**
	 * Number of page views for the site as a whole.
	 */
	private Long siteTotalPageViews;

	/**
	 * Total number of comments for the site.
	 */
	private Long siteTotalNumberOfComments;
	
	/**
	 * Total number of AI Assistant threads users for the site.
	 */
	private Long siteTotalAssistantThreadsUsers;

	/**
	 * Total number of AI Assistant threads for the site.
	 */
	private Long siteTotalAssistantThreads;
	
	/**
	 * Total number of AI Assistant search summaries.
	 */
	private Long siteTotalAssistantSearchSummaries;
	
	/**
	 * Total page views per versions.
	 */
	private List<VersionStatisticsDTO> versionsPageViews;

	  /**
	   * The id is an Integer, so an unset id is null and is omitted from the JSON rather than
	   * written as 0.
	   */
	  public void setId(Integer id) {
	    this.id = id;
	  }

	  public void setName(String name) {
	    this.name = name;
	  }

	  /**
	   * Nothing checks that this total equals the sum of the per-version page views.
	   */
	  public void setSiteTotalPageViews(Long siteTotalPageViews) {
	    this.siteTotalPageViews = siteTotalPageViews;
	  }

	  public void setSiteTotalNumberOfComments(Long siteTotalNumberOfComments) {
	    this.siteTotalNumberOfComments = siteTotalNumberOfComments;
	  }

	  public void setSiteTotalAssistantThreadsUsers(Long siteTotalAssistantThreadsUsers) {
	    this.siteTotalAssistantThreadsUsers = siteTotalAssistantThreadsUsers;
	  }

	  public void setSiteTotalAssistantThreads(Long siteTotalAssistantThreads) {
	    this.siteTotalAssistantThreads = siteTotalAssistantThreads;
	  }

	  public void setSiteTotalAssistantSearchSummaries(Long siteTotalAssistantSearchSummaries) {
	    this.siteTotalAssistantSearchSummaries = siteTotalAssistantSearchSummaries;
	  }

	  /**
	   * Stores the caller's list itself. Each entry carries every version metric, not only page
	   * views, despite the field name.
	   */
	  public void setVersionsPageViews(List<VersionStatisticsDTO> versionsPageViews) {
	    this.versionsPageViews = versionsPageViews;
	  }

	  public Integer getId() {
	    return id;
	  }

	  public String getName() {
	    return name;
	  }

	  public Long getSiteTotalPageViews() {
	    return siteTotalPageViews;
	  }

	  public Long getSiteTotalNumberOfComments() {
	    return siteTotalNumberOfComments;
	  }

	  public Long getSiteTotalAssistantThreadsUsers() {
	    return siteTotalAssistantThreadsUsers;
	  }

	  public Long getSiteTotalAssistantThreads() {
	    return siteTotalAssistantThreads;
	  }

	  public Long getSiteTotalAssistantSearchSummaries() {
	    return siteTotalAssistantSearchSummaries;
	  }

	  public List<VersionStatisticsDTO> getVersionsPageViews() {
	    return versionsPageViews;
	  }

	  /**
	   * Leaves every field null, so it serializes as "{}" until setters run.
	   */
	  public SiteStatisticsDTO() {
	  }

	  /**
	   * Arguments follow field order. Every field is boxed, so any may be null, and NON_NULL drops
	   * that key from the JSON rather than writing null.
	   */
	  public SiteStatisticsDTO(Integer id, 
	      String name, Long siteTotalPageViews,
	      Long siteTotalNumberOfComments, 
	      Long siteTotalAssistantThreadsUsers, 
	      Long siteTotalAssistantThreads,
	      Long siteTotalAssistantSearchSummaries, 
	      List<VersionStatisticsDTO> versionsPageViews) {
	    super();
	    this.id = id;
	    this.name = name;
	    this.siteTotalPageViews = siteTotalPageViews;
	    this.siteTotalNumberOfComments = siteTotalNumberOfComments;
	    this.siteTotalAssistantThreadsUsers = siteTotalAssistantThreadsUsers;
	    this.siteTotalAssistantThreads = siteTotalAssistantThreads;
	    this.siteTotalAssistantSearchSummaries = siteTotalAssistantSearchSummaries;
	    this.versionsPageViews = versionsPageViews;
	  }
	}
