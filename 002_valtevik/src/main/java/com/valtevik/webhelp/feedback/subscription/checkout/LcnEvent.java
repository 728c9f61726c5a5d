/*
 * Reads a license change notification by telling the shared WebHookEvent logic which LicenseField
 * names hold the order, customer, license, date, signature and email values. It also adds LCN-only
 * readers for the status and the recurrence, expiry and disabled flags. WebHookEvent's getters
 * call the overridden key methods, so changing a key here changes what the base class reads,
 * validates or signs. The constructor fixes the event type to LCN.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.validation.constraints.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valtevik.webhelp.feedback.subscription.checkout.params.LicenseField;

public class LcnEvent extends WebHookEvent<LicenseField> {

  /**
   * Stamps the payload built by createPayload. The "HH" prints hours below ten with two
   * digits, so 9 o'clock becomes "09", not "9".
   */
  private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

  /**
   * validate reports every key listed here whose value is null, empty or blank. SIGNATURE_SHA3_256
   * and EMAIL are not listed, so an event without them still passes.
   */
  private static final LicenseField[] allKeys = new LicenseField[] {
      LicenseField.ORIGINAL_ORDER_REFERENCE,
      LicenseField.LAST_ORDER_REFERENCE,
      LicenseField.LICENSE_PRODUCT_CODE,
      LicenseField.AVANGATE_CUSTOMER_REFERENCE,
      LicenseField.EXTERNAL_CUSTOMER_REFERENCE,
      LicenseField.LICENSE_PRODUCT,
      LicenseField.LICENSE_CODE,
      LicenseField.RECURRING,
      LicenseField.SIGNATURE_SHA2_256,
      LicenseField.START_DATE_TIME,
      LicenseField.EXPIRATION_DATE_TIME,
      LicenseField.TIMEZONE_OFFSET,
      LicenseField.STATUS,
      LicenseField.EXPIRED,
      LicenseField.DISABLED
  };

  public LcnEvent(Map<String, String> parameters) {
    super(parameters, EventType.LCN);
  }

  @Override
  protected LicenseField[] getKeys() {
    return allKeys;
  }

  public SubscriptionStatus getStatus() {
    // The STATUS text must match a SubscriptionStatus constant name exactly, case included, or
    // valueOf throws IllegalArgumentException. A missing status throws NullPointerException.
    return SubscriptionStatus.valueOf(getParameter(LicenseField.STATUS));
  }

  public boolean isRecurring() {
    // True only when the value is the string "1", and isExpired and isDisabled follow the same
    // rule.
    return isFlagSet(LicenseField.RECURRING);
  }

  public boolean isExpired() {
    return isFlagSet(LicenseField.EXPIRED);
  }

  public boolean isDisabled() {
    return isFlagSet(LicenseField.DISABLED);
  }

  @Override
  protected LicenseField getOriginalOrderKey() {
    return LicenseField.ORIGINAL_ORDER_REFERENCE;
  }

  @Override
  protected LicenseField getCustomerKey() {
    return LicenseField.AVANGATE_CUSTOMER_REFERENCE;
  }

  @Override
  protected LicenseField getExternalCustomerKey() {
    return LicenseField.EXTERNAL_CUSTOMER_REFERENCE;
  }

  @Override
  protected LicenseField getLicenseProductKey() {
    return LicenseField.LICENSE_PRODUCT;
  }

  @Override
  protected LicenseField getLicenseCodeKey() {
    return LicenseField.LICENSE_CODE;
  }

  @Override
  protected LicenseField getStartDateKey() {
    return LicenseField.START_DATE_TIME;
  }

  @Override
  protected LicenseField getExpirationDateKey() {
    return LicenseField.EXPIRATION_DATE_TIME;
  }

  @Override
  protected LicenseField getSha2SignatureKey() {
    return LicenseField.SIGNATURE_SHA2_256;
  }

  @Override
  protected LicenseField getSha3SignatureKey() {
    return LicenseField.SIGNATURE_SHA3_256;
  }

  @Override
  protected LicenseField getTimezoneOffsetKey() {
    return LicenseField.TIMEZONE_OFFSET;
  }

  @Override
  protected LicenseField getEmailKey() {
    return LicenseField.EMAIL;
  }

  @Override
  protected DateTimeFormatter getTimestampFormatter() {
    // createPayload formats the current time with this formatter, and that text is both returned
    // and signed.
    return timestampFormatter;
  }

  @Override
  protected List<String> getSigningParts(@NotNull String key, @NotNull String timestamp) {
    // The parts are signed in this order: the license code, then the EXPIRATION_DATE parameter,
    // then the timestamp createPayload produced. A parameter that is absent adds null to the list.
    List<String> parts = new ArrayList<>(3);
    parts.add(getParameter(LicenseField.LICENSE_CODE));
    parts.add(getParameter(LicenseField.EXPIRATION_DATE));
    parts.add(timestamp);
    return parts;
  }

  public String getLastOrderReference() {
    return getParameter(LicenseField.LAST_ORDER_REFERENCE);
  }

  public String getLicenseProductCode() {
    return getParameter(LicenseField.LICENSE_PRODUCT_CODE);
  }

  @Override
  public String toString() {
    // Wraps the base text, giving for example LCNEvent(super=WebHookEvent(type=LCN,
    // parameters={...})).
    return "LCNEvent(super=" + super.toString() + ")";
  }
}
