/*
 * Holds the raw parameters of a payment notification together with its EventType, and reads them
 * through keys that each subclass supplies as a NamedParam enum. The shared getters turn a key
 * into a map lookup by its name, and turn dates into epoch milliseconds using the event's timezone
 * offset parameter. validate checks the subclass's required keys, and getSignableValues gathers
 * values for signature checks. createPayload builds the reply from a fresh timestamp and the
 * subclass's signing parts.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.validation.constraints.NotNull;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.util.StringUtils;

import com.valtevik.webhelp.feedback.subscription.checkout.params.NamedParam;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes parameters and then type, following the field order, which is
 * the order LcnEvent passes them.
 */
@AllArgsConstructor
@Getter
public abstract class WebHookEvent <T extends NamedParam>{

  private static final String hashKey = "HASH";
  private static final String trueValue = "1";
  private static final DateTimeFormatter dateTimeFormatter =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  /**
   * Reads "yyyy-MM-dd HH:mm:ss" as local time in the given zone, so 12:00:00 with zone "+02:00"
   * gives the epoch milliseconds of 10:00 UTC. Unparsable text or an unknown zone ID throws a
   * DateTimeException, and a null argument throws NullPointerException.
   */
  private static long parseDateTime(@NotNull String dateTime, @NotNull String zoneId) {
    return LocalDateTime.parse(dateTime, dateTimeFormatter)
        .atZone(ZoneId.of(zoneId)).toInstant().toEpochMilli();
  }

  public String getEmail() {
    return getParameter(getEmailKey());
  }

  public String getSignatureSha3() {
    return getParameter(getSha3SignatureKey());
  }

  public String getSignatureSha2() {
    return getParameter(getSha2SignatureKey());
  }

  public long getStartDate() {
    return toEpochMillis(getStartDateKey());
  }

  public long getExpirationDate() {
    return toEpochMillis(getExpirationDateKey());
  }
  public String getOriginalOrderReference() {
    return getParameter(getOriginalOrderKey());
  }

  public String getCustomerReference() {
    return getParameter(getCustomerKey());
  }

  public String getExternalCustomerReference() {
    return getParameter(getExternalCustomerKey());
  }

  public String getLicenseProduct() {
    return getParameter(getLicenseProductKey());
  }

  public String getLicenseCode() {
    return getParameter(getLicenseCodeKey());
  }

  protected abstract T getSha2SignatureKey();
  protected abstract T getSha3SignatureKey();
  protected abstract T getOriginalOrderKey();
  protected abstract T getCustomerKey();
  protected abstract T getExternalCustomerKey();
  protected abstract T getLicenseProductKey();
  protected abstract T getLicenseCodeKey();
  protected abstract T getTimezoneOffsetKey();
  protected abstract T getEmailKey();
  protected abstract T getStartDateKey();
  protected abstract T getExpirationDateKey();
  protected abstract T[] getKeys();
  protected abstract DateTimeFormatter getTimestampFormatter();

  protected abstract List<String> getSigningParts(@NotNull String signatureKey, @NotNull String timestamp);

  private Map<String, String> parameters;
  private EventType type;

  public String getParameter(T key) {
    // Returns null when the notification lacks this parameter.
    return parameters.get(key.getName());
  }

  protected boolean isFlagSet(T key) {
    // Only the exact string "1" counts as set, so "true", "01" or a missing value reads as false.
    return trueValue.equals(getParameter(key));
  }

  protected long toEpochMillis(T parameter) {
    return parseDateTime(getParameter(parameter), getParameter(getTimezoneOffsetKey()));
  }

  public void validate() throws WebHookEventException {
    // hasText rejects null, empty and whitespace-only values, so a parameter sent as spaces counts
    // as missing.
    List<T> invalidKeys = Stream.of(getKeys()).filter(parameter -> !StringUtils.hasText(getParameter(parameter)))
        .collect(Collectors.toList());
    if (invalidKeys.size() > 0) {
      // The message joins the names returned by getName with ", " after the event type, so two
      // missing keys both appear in one exception.
      throw new WebHookEventException(this,
          MessageFormat.format("Invalid event of type {0}! Missing parameters: {1}",
              getType(),
              invalidKeys
                  .stream()
                  .map(NamedParam::getName)
                  .collect(Collectors.joining(", "))), true);
    }
  }

  /**
   * @return the values of all parameters except the signatures and the hash.
   */
  public List<String> getSignableValues() {
    // Values keep the map's iteration order. An entry is kept unless its key is the SHA-2 or SHA-3
    // signature name or HASH.
    return parameters
        .entrySet()
        .stream()
        .filter(entry -> {
          String key = entry.getKey();
          return !(getSha2SignatureKey().getName().equals(key) || getSha3SignatureKey().getName().equals(key) || hashKey.equals(key));
        })
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  public WebHookResponse createPayload(@NotNull String key) {
    // now() uses the JVM's default time zone, and the subclass formatter sets the text form of the
    // timestamp.
    String timestamp = LocalDateTime.now().format(getTimestampFormatter());
    return new WebHookResponse(timestamp, getSigningParts(key, timestamp));
  }

  @Override
  public String toString() {
    return "WebHookEvent(type=" + getType() + ", parameters=" + getParameters() + ")";
  }

}
