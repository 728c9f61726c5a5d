/*
 * JPA entity holding a page-view count and a sites limit for one organization subscription,
 * sharing that subscription's primary key.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToOne;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "corporate_subscription_page_views")
@Getter
@Setter
@NoArgsConstructor
public class CorporateSubscriptionPageViews {

  @Id
  private Integer subscriptionId;

  @OneToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "subscriptionId", referencedColumnName = "id")
  @MapsId
  private OrganizationSubscription organizationSubscription;

  private Long pageViews;

  private String sitesLimit;

  public CorporateSubscriptionPageViews(Integer subscriptionId, Long pageViews, String sitesLimit) {
    this.subscriptionId = subscriptionId;
    this.pageViews = pageViews;
    this.sitesLimit = sitesLimit;
  }
}
