package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents the subscription plan for an organization.
 * It links an organization with its corresponding subscription details,
 * the associated subscription plan, the subscription validity period (start and end dates),
 * and the status of the subscription.
 */
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Entity(name = "organization_subscriptions")
public class OrganizationSubscription {

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
   
	/**
	 * Merging a subscription also merges its organization. The join column references
	 * Organization.id, the int key, not the organizationId string.
	 */
	@OneToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "organizationId", referencedColumnName = "id")
	private Organization organization;
	
	@Enumerated(EnumType.STRING)
	private SubscriptionPlan plan;
	
	private Long startDate;
	
	@Enumerated(EnumType.STRING)
	private SubscriptionPlanStatus status;
	
	private Long endDate;
	
	/**
	 * Primitive, so a new subscription starts with false.
	 */
	private boolean ownerNotified;
	
    /**
     * Inverse side: CorporateSubscriptionPageViews owns the key. Every operation, including
     * removal, cascades to it.
     */
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "organizationSubscription")
	private CorporateSubscriptionPageViews corporateValues;
	
	/**
	 * Inverse side as well; saving or deleting the subscription carries over to these details.
	 */
	@OneToOne(cascade = CascadeType.ALL, mappedBy = "organizationSubscription")
	private AvangateSubscription avangateSubscriptionDetails;
}
