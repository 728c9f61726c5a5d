package com.valtevik.webhelp.feedback.subscription.checkout;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The code is matched by plan lookups. The id is sent as UPGRADEPROD and checked for
 * notifications.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CheckoutProduct {
  
  /**
   * The Avangate code of the product.
   */
  private String code;
  
  /**
   * The product id used by the default checkout flow. For convert+ this property is ignored.
   */
  private String id;
}
