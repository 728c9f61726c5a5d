/*
 * Maps each buy parameter to its literal request name, which the Lombok-generated constructor
 * stores and the Lombok-generated getName returns for NamedParam. Constant names differ from those
 * strings, so callers must use getName, not name().
 */
package com.valtevik.webhelp.feedback.subscription.checkout.params;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Parameters passed to the checkout when buying.
 */
@AllArgsConstructor
@ToString
public enum BuyParam implements NamedParam {
  RETURN_URL("return-url"),
  RETURN_TYPE("return-type"),
  PROD("prod"),
  QTY("qty"),
  MERCHANT("merchant"),
  SIGNATURE("signature"),
  TPL("tpl"),
  STYLE("style"),
  EMAIL("email"),
  TEST("test"),
  EMPTY_CART("empty-cart"),
  CUSTOMER_EXT_REF("customer-ext-ref"),
  REFNO("refno"),
  SUBSCRIPTION("subscription");

  @Getter
  private String name;
}
