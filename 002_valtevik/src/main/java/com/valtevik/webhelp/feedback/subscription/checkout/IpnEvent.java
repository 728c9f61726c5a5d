/*
 * Adapts the parameters of an IPN webhook to the shared WebHookEvent handling by mapping each key
 * role the base class asks for (signatures, order reference, email, customer references, license
 * product and code, timezone and license dates) to an IpnField. It also supplies the
 * fourteen-digit timestamp pattern and the values that go into the response signature.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.validation.constraints.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.valtevik.webhelp.feedback.subscription.checkout.params.IpnField;

public class IpnEvent extends WebHookEvent<IpnField> {

  /** The date format used in the event. */
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

  /**
   * The only field returned by getKeys, so it holds just the SHA2-256 signature field and not the
   * SHA3 one.
   */
  private static final IpnField[] SIGNATURE_FIELDS = new IpnField[] { IpnField.SIGNATURE_SHA2_256 };

  public IpnEvent(Map<String, String> parameters) {
    super(parameters, EventType.IPN);
  }

  @Override
  protected IpnField getSha2SignatureKey() {
    return IpnField.SIGNATURE_SHA2_256;
  }

  @Override
  protected IpnField getSha3SignatureKey() {
    return IpnField.SIGNATURE_SHA3_256;
  }

  @Override
  protected IpnField getOriginalOrderKey() {
    // The order reference of the event.
    return IpnField.REFNO;
  }
  
  @Override
  protected IpnField getEmailKey() {
    return IpnField.CUSTOMEREMAIL;
  }
  
  @Override
  protected IpnField getExternalCustomerKey() {
    // The identification assigned to the customer on the merchant application database.
    return IpnField.EXTERNAL_CUSTOMER_REFERENCE;
  }

  @Override
  protected IpnField getCustomerKey() {
    return IpnField.AVANGATE_CUSTOMER_REFERENCE;
  }

  @Override
  protected IpnField getLicenseProductKey() {
    return IpnField.IPN_LICENSE_PROD;
  }

  @Override
  protected IpnField getLicenseCodeKey() {
    return IpnField.IPN_LICENSE_REF;
  }

  @Override
  protected IpnField getTimezoneOffsetKey() {
    return IpnField.TIMEZONE_OFFSET;
  }

  @Override
  protected IpnField getStartDateKey() {
    return IpnField.IPN_LICENSE_START;
  }

  @Override
  protected IpnField getExpirationDateKey() {
    return IpnField.IPN_LICENSE_EXP;
  }

  @Override
  protected IpnField[] getKeys() {
    return SIGNATURE_FIELDS;
  }

  @Override
  protected DateTimeFormatter getTimestampFormatter() {
    return DATE_FORMAT;
  }

  @Override
  protected List<String> getSigningParts(@NotNull String key, @NotNull String sig2) {
    // Values are taken in a fixed order (product id, product name, IPN date) and then sig2 is
    // appended last; the signature depends on this order, so reordering or adding fields changes
    // the signed output.
    List<String> inputs = Stream.of(
            IpnField.IPN_PID, 
            IpnField.IPN_PNAME, 
            IpnField.IPN_DATE)
          .map(this::getParameter)
          .collect(Collectors.toList());

    inputs.add(sig2);

    return inputs;
  }

  @Override
  public String toString() {
    return "IPNEvent(super=" + super.toString() + ")";
  }
}
