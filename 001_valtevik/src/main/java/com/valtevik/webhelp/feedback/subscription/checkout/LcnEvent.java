/*
 * Wraps the parameters of an LCN webhook by binding each generic WebHookEvent key to a
 * LicenseField, which lets the base class's getters, validation and timestamp parsing work on
 * license data. It adds status and flag readers for the handler and builds the parts signed in a
 * reply. The formatter it supplies sets the reply timestamp's format.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jakarta.validation.constraints.NotNull;

import com.valtevik.webhelp.feedback.subscription.checkout.params.LicenseField;

public class LcnEvent extends WebHookEvent<LicenseField> {

    /**
     * The hour uses a single H, so it is not zero-padded. An hour of 9 gives one digit and 14
     * gives two, so the length of the timestamp varies.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHmmss");
    /**
     * Fields that validate() requires to be non-blank. SIGNATURE_SHA3_256, EMAIL and
     * EXPIRATION_DATE are not listed, so an event missing them still passes validation.
     */
    private static final LicenseField[] FIELDS = {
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
            LicenseField.DISABLED};

    public LcnEvent(Map<String, String> parameters) {
        super(parameters, EventType.LCN);
    }

    @Override
    protected LicenseField[] fields() {
        return FIELDS;
    }

    /**
     * Enum.valueOf needs the STATUS text to match a constant name exactly, case included. Any
     * other text throws IllegalArgumentException, and a missing value throws NullPointerException.
     */
    public SubscriptionStatus getStatus() {
        return SubscriptionStatus.valueOf(getParameter(LicenseField.STATUS));
    }

    /**
     * Each flag is true only when its value is exactly "1". Any other text, or absence, counts as
     * false.
     */
    public boolean isRecurring() {
        return isFlagSet(LicenseField.RECURRING);
    }

    public boolean isExpired() {
        return isFlagSet(LicenseField.EXPIRED);
    }

    public boolean isDisabled() {
        return isFlagSet(LicenseField.DISABLED);
    }

    @Override
    protected LicenseField originalOrderReferenceKey() {
        return LicenseField.ORIGINAL_ORDER_REFERENCE;
    }

    @Override
    protected LicenseField avangateCustomerKey() {
        return LicenseField.AVANGATE_CUSTOMER_REFERENCE;
    }

    @Override
    protected LicenseField externalCustomerKey() {
        return LicenseField.EXTERNAL_CUSTOMER_REFERENCE;
    }

    @Override
    protected LicenseField licenseProductKey() {
        return LicenseField.LICENSE_PRODUCT;
    }

    @Override
    protected LicenseField licenseCodeKey() {
        return LicenseField.LICENSE_CODE;
    }

    @Override
    protected LicenseField startDateKey() {
        return LicenseField.START_DATE_TIME;
    }

    @Override
    protected LicenseField expirationDateKey() {
        return LicenseField.EXPIRATION_DATE_TIME;
    }

    @Override
    protected LicenseField signatureSha2Key() {
        return LicenseField.SIGNATURE_SHA2_256;
    }

    @Override
    protected LicenseField signatureSha3Key() {
        return LicenseField.SIGNATURE_SHA3_256;
    }

    @Override
    protected LicenseField timezoneOffsetKey() {
        return LicenseField.TIMEZONE_OFFSET;
    }

    @Override
    protected LicenseField emailKey() {
        return LicenseField.EMAIL;
    }

    @Override
    protected DateTimeFormatter dateTimeFormatter() {
        return DATE_TIME_FORMATTER;
    }

    @Override
    protected List<String> buildSigningParts(@NotNull String signingKey, @NotNull String timestamp) {
        final List<String> signingParts = new ArrayList<>(3);
        signingParts.add(getParameter(LicenseField.LICENSE_CODE));// License code
        signingParts.add(getParameter(LicenseField.EXPIRATION_DATE));// Expiration date
        signingParts.add(timestamp);
        return signingParts;
    }

    public String getLastOrderReference() {
        return getParameter(LicenseField.LAST_ORDER_REFERENCE);
    }

    public String getLicenseProductCode() {
        return getParameter(LicenseField.LICENSE_PRODUCT_CODE);
    }

    @Override
    public String toString() {
        return "LCNEvent(super=" + super.toString() + ")";
    }
}
