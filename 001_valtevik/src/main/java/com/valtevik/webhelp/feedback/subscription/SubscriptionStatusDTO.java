/*
 * Carries page view usage figures and site counts for a subscription. NON_NULL leaves out only the
 * two boxed fields when they are null; the int fields are always written.
 */
package com.valtevik.webhelp.feedback.subscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@JsonInclude(Include.NON_NULL)
public class SubscriptionStatusDTO {
  private int usedPageViews;
  private int estimatedPageViews;
  private int pageViewsAverage;
  private Long usedSitesNumber;
  private String availableSitesTotal;
}
