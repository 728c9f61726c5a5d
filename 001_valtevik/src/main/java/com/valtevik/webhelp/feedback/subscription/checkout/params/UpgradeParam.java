/*
 * Pairs each upgrade parameter with its request name. Most names match the constant in capitals,
 * but CTRL sends ctrl and SHA sends hmac-sha256.
 */
package com.valtevik.webhelp.feedback.subscription.checkout.params;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@ToString
@AllArgsConstructor
public enum UpgradeParam implements NamedParam {
  LICENSE("LICENSE"),

  BACK_REF("BACK_REF"),

  DOTEST("DOTEST"),

  CUSTOMERID("CUSTOMERID"),

  PHASH("PHASH"),

  UPGRADEPROD("UPGRADEPROD"),

  CARD("CARD"),

  ORDERSTYLE("ORDERSTYLE"),

  CTRL("ctrl"),

  SHA("hmac-sha256");

  @Getter
  private String name;
}
