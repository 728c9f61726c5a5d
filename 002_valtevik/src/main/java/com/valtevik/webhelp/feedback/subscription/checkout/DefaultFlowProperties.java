package com.valtevik.webhelp.feedback.subscription.checkout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Properties of the default checkout flow, used for subscription upgrades.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DefaultFlowProperties {
  
  /**
   * The URL used to initiate the upgrade of an existing subscription plan.
   */
  private String upgradeUrl;
  
  /**
   * Style ID of the one page checkout.
   */
  private String style;
}
