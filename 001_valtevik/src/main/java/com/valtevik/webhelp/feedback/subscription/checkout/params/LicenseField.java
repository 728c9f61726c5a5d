/*
 * Lists the license field names. This enum keeps no separate string, so getName returns the
 * constant's own name, such as LICENSE_CODE, and renaming a constant changes the field it matches.
 */
package com.valtevik.webhelp.feedback.subscription.checkout.params;

/**
 * Contains the license field names.
 */
public enum LicenseField implements NamedParam {
  FIRST_NAME,
  LAST_NAME,
  EMAIL,
  LICENSE_CODE,
  EXPIRATION_DATE,
  EXPIRATION_DATE_TIME,
  AVANGATE_CUSTOMER_REFERENCE,
  EXTERNAL_CUSTOMER_REFERENCE,
  TEST,
  CHANGED_BY,
  DISABLED,
  RECURRING,
  LICENSE_PRODUCT,
  START_DATE,
  START_DATE_TIME,
  PURCHASE_DATE_TIME,
  PURCHASE_DATE,
  STATUS,
  EXPIRED,
  TIMEZONE_OFFSET,
  DISPATCH_REASON,
  ORIGINAL_ORDER_REFERENCE,
  LAST_ORDER_REFERENCE,
  LICENSE_PRODUCT_CODE,
  SIGNATURE_SHA2_256,
  SIGNATURE_SHA3_256;

  @Override
  public String getName() {
    return name();
  }
}
