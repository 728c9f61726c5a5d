package com.valtevik.webhelp.feedback.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Represents version-specific statistics.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VersionStatisticsDTO {

	/**
	 * ID of the version.
	 */
	private Integer id;

	/**
	 * Version identifier string
	 */
	private String version;

	/**
	 * Indicates if the version is marked as deleted
	 */
	private boolean isDeleted;

	/**
	 * Page views for this version
	 */
	private Long pageViews;

	/**
	 * Comments count for this version
	 */
	private Long comments;
	
	/**
	 * AI Assistant threads users for this version
	 */
	private Long assistantThreadsUsers;

	/**
	 * AI Assistant threads for this version
	 */
	private Long assistantThreads;
	
	/**
	 * AI Assistant search summaries for this version
	 */
	private Long assistantSearchSummaries;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The flag is a primitive, so NON_NULL never drops it; it is written even when false.
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setPageViews(Long pageViews) {
		this.pageViews = pageViews;
	}

	public void setComments(Long comments) {
		this.comments = comments;
	}

	public void setAssistantThreadsUsers(Long assistantThreadsUsers) {
		this.assistantThreadsUsers = assistantThreadsUsers;
	}

	public void setAssistantThreads(Long assistantThreads) {
		this.assistantThreads = assistantThreads;
	}

	public void setAssistantSearchSummaries(Long assistantSearchSummaries) {
		this.assistantSearchSummaries = assistantSearchSummaries;
	}

	public Integer getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * With the setDeleted and isDeleted pair, Jackson names this property "deleted", not
	 * "isDeleted".
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	public Long getPageViews() {
		return pageViews;
	}

	public Long getComments() {
		return comments;
	}

	public Long getAssistantThreadsUsers() {
		return assistantThreadsUsers;
	}

	public Long getAssistantThreads() {
		return assistantThreads;
	}

	public Long getAssistantSearchSummaries() {
		return assistantSearchSummaries;
	}

	/**
	 * Arguments follow field order. Counts are boxed and may be null, which drops them from the
	 * JSON.
	 */
	public VersionStatisticsDTO(Integer id,
			String version,
			boolean isDeleted,
			Long pageViews, 
			Long comments, 
			Long assistantThreadsUsers, 
			Long assistantThreads,
			Long assistantSearchSummaries) {
		super();
		this.id = id;
		this.version = version;
		this.isDeleted = isDeleted;
		this.pageViews = pageViews;
		this.comments = comments;
		this.assistantThreadsUsers = assistantThreadsUsers;
		this.assistantThreads = assistantThreads;
		this.assistantSearchSummaries = assistantSearchSummaries;
	}

	/**
	 * Leaves the deleted flag false and the other fields null, so only that flag appears in the
	 * JSON.
	 */
	public VersionStatisticsDTO() {
	}
}
