/*
 * Base class for webhook events held as a raw map from parameter name to value. Subclasses supply
 * the typed key for each concept, the required fields, the reply timestamp format and the signing
 * parts. The generic getters, validation, date parsing and reply building all read through those
 * keys. Callers are expected to call validate() before relying on required values. The parameter
 * map is kept as given, not copied.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jakarta.validation.constraints.NotNull;

import org.springframework.util.StringUtils;

import com.valtevik.webhelp.feedback.subscription.checkout.params.NamedParam;

public abstract class WebHookEvent<T extends NamedParam> {

    /**
     * This key is left out of getParameterValues together with the two signature keys.
     */
    private static final String HASH_KEY = "HASH";
    /**
     * The only value isFlagSet treats as true.
     */
    private static final String TRUE_VALUE = "1";
    /**
     * Format of the incoming date parameters, separate from the subclass formatter that is used
     * for outgoing reply timestamps.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Map<String, String> parameters;
    private EventType eventType;

    /**
     * The offset must be a string ZoneId.of accepts, such as "+02:00". A local time with that
     * offset maps to an instant two hours earlier in UTC. A malformed date or zone throws a
     * DateTimeException subtype.
     */
    private static long toEpochMillis(@NotNull String dateTime, @NotNull String timezoneOffset) {
        return LocalDateTime.parse(dateTime, DATE_TIME_FORMAT)
                .atZone(ZoneId.of(timezoneOffset))
                .toInstant()
                .toEpochMilli();
    }

    public String getEmail() {
        return getParameter(emailKey());
    }

    public String getSignatureSha3() {
        return getParameter(signatureSha3Key());
    }

    public String getSignatureSha2() {
        return getParameter(signatureSha2Key());
    }

    public long getStartTimestamp() {
        return parseTimestamp(startDateKey());
    }

    public long getExpirationTimestamp() {
        return parseTimestamp(expirationDateKey());
    }

    public String getOriginalOrderReference() {
        return getParameter(originalOrderReferenceKey());
    }

    public String getAvangateCustomerReference() {
        return getParameter(avangateCustomerKey());
    }

    public String getExternalCustomerReference() {
        return getParameter(externalCustomerKey());
    }

    public String getLicenseProduct() {
        return getParameter(licenseProductKey());
    }

    public String getLicenseCode() {
        return getParameter(licenseCodeKey());
    }

    /**
     * Looks up the value by the parameter's name string and returns null when the name is absent.
     */
    public String getParameter(T namedParam) {
        return parameters.get(namedParam.getName());
    }

    protected boolean isFlagSet(T namedParam) {
        return TRUE_VALUE.equals(getParameter(namedParam));
    }

    /**
     * Both the date value and the timezone offset parameter must be present and well formed, or
     * parsing throws.
     */
    protected long parseTimestamp(T namedParam) {
        return toEpochMillis(getParameter(namedParam), getParameter(timezoneOffsetKey()));
    }

    /**
     * Collects every required field that is null, empty or whitespace-only and reports all of
     * their names in a single message, joined with ", ". The exception is marked fatal.
     */
    public void validate() throws WebHookEventException {
        final List<T> invalidFields = Stream.of(fields())
                .filter(f -> !StringUtils.hasText(getParameter(f)))
                .collect(Collectors.toList());
        if (invalidFields.size() > 0) {
            throw new WebHookEventException(
                    this,
                    MessageFormat.format(
                            "Invalid event of type {0}! Missing parameters: {1}",
                            getEventType(),
                            invalidFields.stream()
                                    .map(NamedParam::getName)
                                    .collect(Collectors.joining(", "))
                    ),
                    true);
        }
    }

    /**
     * Values come out in the iteration order of the supplied map, so their order depends on the
     * Map implementation the caller passed in.
     */
    public List<String> getParameterValues() {
        return parameters.entrySet().stream()
                .filter(e -> {
                    String key = e.getKey();
                    return !(signatureSha2Key().getName().equals(key)
                            || signatureSha3Key().getName().equals(key)
                            || HASH_KEY.equals(key));
                })
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
    }

    /**
     * The timestamp is formatted once from the local clock and shared between the response and the
     * signing parts, so the two always carry the same value.
     */
    public WebHookResponse createRequest(@NotNull String signingKey) {
        final String timestamp = LocalDateTime.now().format(dateTimeFormatter());
        return new WebHookResponse(timestamp, buildSigningParts(signingKey, timestamp));
    }

    protected abstract T signatureSha2Key();

    protected abstract T signatureSha3Key();

    protected abstract T originalOrderReferenceKey();

    protected abstract T avangateCustomerKey();

    protected abstract T externalCustomerKey();

    protected abstract T licenseProductKey();

    protected abstract T licenseCodeKey();

    protected abstract T timezoneOffsetKey();

    protected abstract T emailKey();

    protected abstract T startDateKey();

    protected abstract T expirationDateKey();

    protected abstract T[] fields();

    protected abstract DateTimeFormatter dateTimeFormatter();

    protected abstract List<String> buildSigningParts(@NotNull String signingKey, @NotNull String timestamp);

    /**
     * Stores the map reference directly, so later changes to the caller's map are visible through
     * this event.
     */
    public WebHookEvent(Map<String, String> parameters, EventType eventType) {
        super();
        this.parameters = parameters;
        this.eventType = eventType;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public EventType getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "WebHookEvent(type=" + getEventType() + ", parameters=" + getParameters() + ")";
    }

}
