package com.valtevik.webhelp.feedback.subscription.checkout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Convert+ settings. Template and style are optional, and each is sent only when it is non-null.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConvertPlusProperties {

  /**
   * The URL used to initiate the purchase of a new subscription plan.
   */
  private String buyUrl;

  /**
   * The URL used to initiate the renewal of an existing subscription plan.
   */
  private String renewUrl;

  /**
   * The ID of the template to use.
   */
  private String template;

  /**
   * The style ID of the one page checkout displayed on the payment page.
   */
  private String style;
}
