/*
 * A JPA entity holding a subscription's reference strings, auto-renew flag and status, linked
 * one-to-one to an OrganizationSubscription. Accessors are written by hand rather than generated.
 * The link is excluded from JSON in both directions and from toString, so serializing or printing
 * an instance never reads the organization side.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

@Entity(name = "avangate_subscriptions")
public class AvangateSubscription {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Integer id;
  /**
   * A lazy one-to-one through this table's subscriptionId column, which points at
   * OrganizationSubscription's id. The getter may return an uninitialized proxy, and reading its
   * fields after the persistence context has closed can fail.
   */
  @OneToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "subscriptionId", referencedColumnName = "id")
  @JsonIgnore
  private OrganizationSubscription organizationSubscription;
  /**
   * A Boolean wrapper, so it can be null; a caller that unboxes it must check for that first.
   */
  private Boolean isAutoRenewEnabled;
  private String customerReference;
  private String subscriptionReference;
  private String productReference;
  private String orderReference;
  
  /**
   * Stored as the enum constant's name, so renaming a constant leaves existing rows holding a name
   * that no longer maps to it.
   */
  @Enumerated(EnumType.STRING)
  private AvangateSubscriptionStatus entryStatus;

  public Integer getId() {
    return id;
  }

  public OrganizationSubscription getOrganizationSubscription() {
    return organizationSubscription;
  }

  public Boolean getIsAutoRenewEnabled() {
    return isAutoRenewEnabled;
  }

  public String getCustomerReference() {
    return customerReference;
  }

  public String getSubscriptionReference() {
    return subscriptionReference;
  }

  public String getProductReference() {
    return productReference;
  }

  public String getOrderReference() {
    return orderReference;
  }

  public AvangateSubscriptionStatus getEntryStatus() {
    return entryStatus;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Ignored here as well as on the field, so JSON input cannot set the linked subscription; only
   * code or the persistence provider sets it.
   */
  @JsonIgnore
  public void setOrganizationSubscription(OrganizationSubscription organizationSubscription) {
    this.organizationSubscription = organizationSubscription;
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

  public void setProductReference(String productReference) {
    this.productReference = productReference;
  }

  public void setOrderReference(String orderReference) {
    this.orderReference = orderReference;
  }

  public void setEntryStatus(AvangateSubscriptionStatus entryStatus) {
    this.entryStatus = entryStatus;
  }

  @Override
  public String toString() {
    // Leaves out organizationSubscription, so printing an instance does not touch the lazy link.
    return "AvangateSubscription(id=" + getId() + ", isAutoRenewEnabled=" + getIsAutoRenewEnabled() + ", customerReference=" + getCustomerReference() + ", subscriptionReference=" + getSubscriptionReference() + ", productReference=" + getProductReference() + ", orderReference=" + getOrderReference() + ", entryStatus=" + getEntryStatus() + ")";
  }

  public AvangateSubscription() {
  }

  /**
   * Sets every field, including the id and the linked subscription, without checking any of them.
   */
  public AvangateSubscription(Integer id, OrganizationSubscription organizationSubscription, Boolean isAutoRenewEnabled,
      String customerReference, String subscriptionReference, String productReference, String orderReference,
      AvangateSubscriptionStatus entryStatus) {
    this.id = id;
    this.organizationSubscription = organizationSubscription;
    this.isAutoRenewEnabled = isAutoRenewEnabled;
    this.customerReference = customerReference;
    this.subscriptionReference = subscriptionReference;
    this.productReference = productReference;
    this.orderReference = orderReference;
    this.entryStatus = entryStatus;
  }
}
