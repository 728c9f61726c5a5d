package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.validation.constraints.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valtevik.webhelp.feedback.subscription.checkout.config.EventParameter;

/**
 * Event built from a license change notification. This class fixes the keys, timestamp format and
 * signing parts, and WebHookEvent does the reading, conversion and validation.
 */
public class LcnEvent extends WebHookEvent<EventParameter> {

  /**
   * Stamps the payload built by createPayload. The single "H" prints hours below ten with one
   * digit, so 9 o'clock becomes "9", not "09".
   */
  private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyyMMddHmmss");

  /**
   * Keys that validate() requires to hold text. SIGNATURE_SHA3_256 and EMAIL are not listed, so an
   * event without them still passes validation.
   */
  private static final EventParameter[] allKeys = new EventParameter[] {
      EventParameter.ORIGINAL_ORDER_REFERENCE,
      EventParameter.LAST_ORDER_REFERENCE,
      EventParameter.LICENSE_PRODUCT_CODE,
      EventParameter.AVANGATE_CUSTOMER_REFERENCE,
      EventParameter.EXTERNAL_CUSTOMER_REFERENCE,
      EventParameter.LICENSE_PRODUCT,
      EventParameter.LICENSE_CODE,
      EventParameter.RECURRING,
      EventParameter.SIGNATURE_SHA2_256,
      EventParameter.START_DATE_TIME,
      EventParameter.EXPIRATION_DATE_TIME,
      EventParameter.TIMEZONE_OFFSET,
      EventParameter.STATUS,
      EventParameter.EXPIRED,
      EventParameter.DISABLED
  };

  public LcnEvent(Map<String, String> parameters) {
    super(parameters, EventSource.LCN);
  }

  @Override
  protected EventParameter[] getKeys() {
    return allKeys;
  }

  /**
   * Throws NullPointerException when STATUS is absent and IllegalArgumentException when its text
   * matches no SubscriptionStatus constant.
   */
  public SubscriptionStatus getStatus() {
    return SubscriptionStatus.valueOf(getParameter(EventParameter.STATUS));
  }

  public boolean isRecurring() {
    return isFlagSet(EventParameter.RECURRING);
  }

  public boolean isExpired() {
    return isFlagSet(EventParameter.EXPIRED);
  }

  public boolean isDisabled() {
    return isFlagSet(EventParameter.DISABLED);
  }

  @Override
  protected EventParameter getOriginalOrderKey() {
    return EventParameter.ORIGINAL_ORDER_REFERENCE;
  }

  @Override
  protected EventParameter getCustomerKey() {
    return EventParameter.AVANGATE_CUSTOMER_REFERENCE;
  }

  @Override
  protected EventParameter getExternalCustomerKey() {
    return EventParameter.EXTERNAL_CUSTOMER_REFERENCE;
  }

  @Override
  protected EventParameter getLicenseProductKey() {
    return EventParameter.LICENSE_PRODUCT;
  }

  @Override
  protected EventParameter getLicenseCodeKey() {
    return EventParameter.LICENSE_CODE;
  }

  @Override
  protected EventParameter getStartDateKey() {
    return EventParameter.START_DATE_TIME;
  }

  @Override
  protected EventParameter getExpirationDateKey() {
    return EventParameter.EXPIRATION_DATE_TIME;
  }

  @Override
  protected EventParameter getSha2SignatureKey() {
    return EventParameter.SIGNATURE_SHA2_256;
  }

  @Override
  protected EventParameter getSha3SignatureKey() {
    return EventParameter.SIGNATURE_SHA3_256;
  }

  @Override
  protected EventParameter getTimezoneOffsetKey() {
    return EventParameter.TIMEZONE_OFFSET;
  }

  @Override
  protected EventParameter getEmailKey() {
    return EventParameter.EMAIL;
  }

  @Override
  protected DateTimeFormatter getTimestampFormatter() {
    return timestampFormatter;
  }

  @Override
  protected List<String> getSigningParts(@NotNull String key, @NotNull String timestamp) {
    // The parts come in a fixed order: license code, expiration date, then the same timestamp that
    // createPayload stores in the payload.
    List<String> parts = new ArrayList<>(3);
    parts.add(getParameter(EventParameter.LICENSE_CODE));
    parts.add(getParameter(EventParameter.EXPIRATION_DATE));
    parts.add(timestamp);
    return parts;
  }

  public String getLastOrderReference() {
    return getParameter(EventParameter.LAST_ORDER_REFERENCE);
  }

  public String getLicenseProductCode() {
    return getParameter(EventParameter.LICENSE_PRODUCT_CODE);
  }

  @Override
  public String toString() {
    return "LCNEvent(super=" + super.toString() + ")";
  }
}
