/*
 * Pairs a user id with a subscription plan status string as a simple bean, with an empty
 * constructor for setter-based filling and a full constructor.
 */
package com.valtevik.webhelp.feedback.subscription;

public class PlanStatusDTO {
	private Integer userId;
	private String subscriptionPlanStatus;

	public Integer getUserId() {
		return userId;
	}

	public String getSubscriptionPlanStatus() {
		return subscriptionPlanStatus;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setSubscriptionPlanStatus(String subscriptionPlanStatus) {
		this.subscriptionPlanStatus = subscriptionPlanStatus;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public PlanStatusDTO() {}

	public PlanStatusDTO(Integer userId, String subscriptionPlanStatus) {
		super();
		this.userId = userId;
		this.subscriptionPlanStatus = subscriptionPlanStatus;
	}

	@Override
	public String toString() {
		return "PlanStatusDTO(userId=" + this.getUserId() + ", subscriptionPlanStatus=" + this.getSubscriptionPlanStatus() + ")";
	}

}
