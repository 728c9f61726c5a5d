/*
 * Carries an organization's subscription data (plan, status, dates, site and page-view counts,
 * staff limit, billing references and upgrade options) as a JSON-ready bean. It is filled either
 * through the full positional constructor or through the no-argument constructor plus setters.
 * Every getter returns its field as stored, and toString prints all twenty fields.
 */
package com.valtevik.webhelp.feedback.subscription;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Null fields are left out of the JSON entirely. The primitive discontinuedPlan is always written,
 * because it cannot be null and defaults to false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OrganizationSubscriptionDTO {
	private Integer subscriptionId;
	private String planId;
	private Long startDate;
	private String status;
	private String organizationId;
	private String organizationName;
	private Long sitesActive;
	/**
	 * The sites limit is held as a String while sitesActive is a Long, so callers comparing them
	 * must convert the limit themselves.
	 */
	private String sitesLimit;
	private Long lastMonthPageViews;
	private Long currentMonthPageViews;
	private Long endDate;
	private Long pageViews;
	private Integer maxNoOfSiteStaffMembers;
	private String siteName;
	/**
	 * Boxed Boolean, so null (left out of the JSON) is distinct from false. discontinuedPlan below
	 * is primitive and has no such third state.
	 */
	private Boolean isAutoRenewEnabled;
	private String customerReference;
	private String subscriptionReference;
	private String orderReference;
	private boolean discontinuedPlan;
	/**
	 * Stored by reference in both the constructor and the setter, so later changes to the caller's
	 * list show up in this object.
	 */
	private List<String> upgradeOptions;

	/**
	 * All twenty values are positional in field order. Several neighbours share a type, such as
	 * the run of Long counts or the String references, so swapping two of them compiles silently.
	 */
	public OrganizationSubscriptionDTO(Integer subscriptionId, String planId, Long startDate, String status, String organizationId, String organizationName,
			Long sitesActive, String sitesLimit, Long lastMonthPageViews, Long currentMonthPageViews, Long endDate, Long pageViews,
			Integer maxNoOfSiteStaffMembers, String siteName, Boolean isAutoRenewEnabled, String customerReference, String subscriptionReference, String orderReference, boolean discontinuedPlan,
			List<String> upgradeOptions) {
		this.subscriptionId = subscriptionId;
		this.planId = planId;
		this.startDate = startDate;
		this.status = status;
		this.organizationId = organizationId;
		this.organizationName = organizationName;
		this.sitesActive = sitesActive;
		this.sitesLimit = sitesLimit;
		this.lastMonthPageViews = lastMonthPageViews;
		this.currentMonthPageViews = currentMonthPageViews;
		this.endDate = endDate;
		this.pageViews = pageViews;
		this.maxNoOfSiteStaffMembers = maxNoOfSiteStaffMembers;
		this.siteName = siteName;
		this.isAutoRenewEnabled = isAutoRenewEnabled;
		this.customerReference = customerReference;
		this.subscriptionReference = subscriptionReference;
		this.orderReference = orderReference;
		this.discontinuedPlan = discontinuedPlan;
		this.upgradeOptions = upgradeOptions;
	}
	
	/**
	 * Needed so Jackson can create an empty instance and fill it through the setters when
	 * deserializing.
	 */
	public OrganizationSubscriptionDTO() {}

	public Integer getSubscriptionId() {
		return subscriptionId;
	}

	public String getPlanId() {
		return planId;
	}

	public Long getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public Long getSitesActive() {
		return sitesActive;
	}

	public String getSitesLimit() {
		return sitesLimit;
	}

	public Long getLastMonthPageViews() {
		return lastMonthPageViews;
	}

	public Long getCurrentMonthPageViews() {
		return currentMonthPageViews;
	}

	public Long getEndDate() {
		return endDate;
	}

	public Long getPageViews() {
		return pageViews;
	}

	public Integer getMaxNoOfSiteStaffMembers() {
		return maxNoOfSiteStaffMembers;
	}

	public String getSiteName() {
		return siteName;
	}

	/**
	 * Jackson strips the get prefix, so this getter is written as the JSON property
	 * isAutoRenewEnabled, matching the setter below.
	 */
	public Boolean getIsAutoRenewEnabled() {
		return isAutoRenewEnabled;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public String getSubscriptionReference() {
		return subscriptionReference;
	}

	public String getOrderReference() {
		return orderReference;
	}

	/**
	 * For a primitive boolean, Jackson accepts the is prefix and names the property
	 * discontinuedPlan.
	 */
	public boolean isDiscontinuedPlan() {
		return discontinuedPlan;
	}

	public List<String> getUpgradeOptions() {
		return upgradeOptions;
	}

	public void setSubscriptionId(Integer subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setSitesActive(Long sitesActive) {
		this.sitesActive = sitesActive;
	}

	public void setSitesLimit(String sitesLimit) {
		this.sitesLimit = sitesLimit;
	}

	public void setLastMonthPageViews(Long lastMonthPageViews) {
		this.lastMonthPageViews = lastMonthPageViews;
	}

	public void setCurrentMonthPageViews(Long currentMonthPageViews) {
		this.currentMonthPageViews = currentMonthPageViews;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public void setPageViews(Long pageViews) {
		this.pageViews = pageViews;
	}

	public void setMaxNoOfSiteStaffMembers(Integer maxNoOfSiteStaffMembers) {
		this.maxNoOfSiteStaffMembers = maxNoOfSiteStaffMembers;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setIsAutoRenewEnabled(Boolean isAutoRenewEnabled) {
		this.isAutoRenewEnabled = isAutoRenewEnabled;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
	}

	public void setSubscriptionReference(String subscriptionReference) {
		this.subscriptionReference = subscriptionReference;
	}

	public void setOrderReference(String orderReference) {
		this.orderReference = orderReference;
	}

	public void setDiscontinuedPlan(boolean discontinuedPlan) {
		this.discontinuedPlan = discontinuedPlan;
	}

	public void setUpgradeOptions(List<String> upgradeOptions) {
		this.upgradeOptions = upgradeOptions;
	}

	@Override
	public String toString() {
		// Values are read through the getters, so a null field prints as "null" and upgradeOptions
		// prints through the list's own toString.
		return "OrganizationSubscriptionDTO(subscriptionId=" + this.getSubscriptionId() + ", planId=" + this.getPlanId() + ", startDate=" + this.getStartDate()
				+ ", status=" + this.getStatus() + ", organizationId=" + this.getOrganizationId() + ", organizationName=" + this.getOrganizationName() + ", sitesActive="
				+ this.getSitesActive() + ", sitesLimit=" + this.getSitesLimit() + ", lastMonthPageViews=" + this.getLastMonthPageViews() + ", currentMonthPageViews="
				+ this.getCurrentMonthPageViews() + ", endDate=" + this.getEndDate() + ", pageViews=" + this.getPageViews() + ", maxNoOfSiteStaffMembers="
				+ this.getMaxNoOfSiteStaffMembers() + ", siteName=" + this.getSiteName() + ", isAutoRenewEnabled=" + this.getIsAutoRenewEnabled() + ", customerReference=" + this.getCustomerReference() + ", subscriptionReference="
				+ this.getSubscriptionReference() + ", orderReference=" + this.getOrderReference() + ", discontinuedPlan=" + this.isDiscontinuedPlan()+ ", upgradeOptions=" + this.getUpgradeOptions()  + ")";
	}
}
