package com.valtevik.webhelp.feedback.analytics;

/**
 * Indicates which metrics should be active in analytics reports
 */
public class StatisticsActiveMetrics {

	/**
	 * Indicates if page views metric is active
	 */
	private Boolean pageViews;

	/**
	 * Indicates if comments metric is active
	 */
	private Boolean comments;
	
	/**
	 * Indicates if AI Assistant threads users metric is active
	 */
	private Boolean assistantThreadsUsers;
	
	/**
	 * Indicates if AI Assistant threads metric is active
	 */
	private Boolean assistantThreads;
	
	/**
	 * Indicates if AI Assistant search summaries metric is active
	 */
	private Boolean assistantSearchSummaries;

	/**
	 * Each flag is a boxed Boolean with three states: true, false, or null when never set.
	 */
	public void setPageViews(Boolean pageViews) {
		this.pageViews = pageViews;
	}

	public void setComments(Boolean comments) {
		this.comments = comments;
	}

	public void setAssistantThreadsUsers(Boolean assistantThreadsUsers) {
		this.assistantThreadsUsers = assistantThreadsUsers;
	}

	public void setAssistantThreads(Boolean assistantThreads) {
		this.assistantThreads = assistantThreads;
	}

	public void setAssistantSearchSummaries(Boolean assistantSearchSummaries) {
		this.assistantSearchSummaries = assistantSearchSummaries;
	}

	/**
	 * Using a getter result directly in an if throws NullPointerException on unboxing when the
	 * flag is null. Boolean.TRUE.equals treats null as false.
	 */
	public Boolean getPageViews() {
		return pageViews;
	}

	public Boolean getComments() {
		return comments;
	}

	public Boolean getAssistantThreadsUsers() {
		return assistantThreadsUsers;
	}

	public Boolean getAssistantThreads() {
		return assistantThreads;
	}

	public Boolean getAssistantSearchSummaries() {
		return assistantSearchSummaries;
	}

	/**
	 * All flags start null, not false.
	 */
	public StatisticsActiveMetrics() {
	}

	public StatisticsActiveMetrics(Boolean pageViews, 
			Boolean comments, 
			Boolean assistantThreadsUsers, 
			Boolean assistantThreads,
			Boolean assistantSearchSummaries) {
		super();
		this.pageViews = pageViews;
		this.comments = comments;
		this.assistantThreadsUsers = assistantThreadsUsers;
		this.assistantThreads = assistantThreads;
		this.assistantSearchSummaries = assistantSearchSummaries;
	}
}
