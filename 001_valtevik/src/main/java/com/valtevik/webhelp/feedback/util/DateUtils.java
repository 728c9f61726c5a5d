package com.valtevik.webhelp.feedback.util;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utility methods for creating a set of dates and for formatting them.
 *
 */
@Component
public class DateUtils {
  /**
   * 3600 * 1000 = 3,600,000 fits in int; DAY_IN_MILLIS is 86,400,000.
   */
  public static final long HOUR_IN_MILLIS = 3600 * 1000;
  public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
  /**
   * Date time pattern.
   */
  private static final String DATE_TIME_PATTERN = "dd MMMM yyyy HH:mm";
  /**
   * Timestamp pattern.
   */
  private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
  /**
   * The trial period duration in days.
   */
  public static final short TRIAL_PERIOD_DAYS = 7;
  /**
   * Application settings.
   */
  @Autowired
  private FeedbackSettings appSettings;
  
  /**
   * Format the given LocalDateTime to the following pattern: "dd MMMM yyyy HH:mm".
   *
   * @param localDateTime The LocalDateTime to format.
   * @return The formatted date/time string.
   */
  public static String formatDateTime(LocalDateTime localDateTime) {
    // Month names come from the JVM default locale.
    return localDateTime.format(DateTimeFormatter.ofPattern(DATE_TIME_PATTERN));
  }

  /**
   * Format the given Date to the following pattern: "yyyy-MM-dd HH:mm:ss".
   *
   * @param date The date to format.
   * @return The formatted date/time string.
   */
  public static String formatTimestamp(Date date) {
      // SimpleDateFormat keeps mutable state, so a new one is made per call instead of being
      // shared across threads. It formats in the JVM default time zone.
      SimpleDateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
      return dateFormat.format(date);
  }

  /**
   * Create a LocalDateTime instance from an epoch timestamp and time zone.
   *
   * @param epochTimestamp The epoch timestamp.
   * @param zoneId The time zone.
   * @return The LocalDateTime instance.
   */
  public static LocalDateTime toLocalDateTime(long epochTimestamp, ZoneId zoneId) {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochTimestamp), zoneId);
  }

  /**
   * Get epoch timestamp for the start of the month N months ago (excluding the current month).
   *
   * @param numMonthsAgo Number of month to subtract from the current month.<br/>
   * e.g. If current month is June 2022, 1 month ago means May 2022.
   * @return Timestamp (Epoch time).
   */
  public static long startOfMonthsAgo(int numMonthsAgo) {
    // The calendar date is taken in UTC, and its midnight is read as UTC. 0 gives the start of the
    // current month, 1 the start of the previous one.
    return LocalDate.now(ZoneOffset.UTC)
        .with(TemporalAdjusters.firstDayOfMonth())
        .atStartOfDay()
        .minus(Period.ofMonths(numMonthsAgo))
        .toInstant(ZoneOffset.UTC)
        .toEpochMilli();
  }

  /**
   * Get epoch timestamp for the start of the current day.
   *
   * @return Timestamp (Epoch time).
   */
  public static long startOfToday() {
    // The date is taken in UTC, and midnight is read as UTC.
    return LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
  }

  /**
   * @return The current time plus the account expiration period.
   */
  public long nowPlusHourAgo() {
    // Adds the configured account expiration period, which need not be an hour.
    return Instant.now().toEpochMilli() + appSettings.getAccountExpirationMillis();
  }

  /**
   * Check if the account expiration period has passed since the given date.
   *
   * @param expirationDate The expiration date.
   * @return <code>true</code> if the period has passed, <code>false</code> otherwise.
   */
  public boolean isExpiredWithinHour(Long expirationDate) {
    // A null argument throws on unboxing. Reaching the exact end of the period counts as expired.
    return (expirationDate + appSettings.getAccountExpirationMillis()) - Instant.now().toEpochMilli() <= 0;
  }

  /**
   * Check if given date is expired < 1 week from now.
   *
   * @param modificationDate The modification date.
   * @return <code>true</code> if the date is expired with 1 week, <code>false</code> otherwise.
   */
  public boolean isExpiredWithinWeek(Long modificationDate) {
    return (modificationDate + weekMillis()) - Instant.now().toEpochMilli() <= 0;
  }

  /**
   * @return a week interval in milliseconds.
   */
  public Long weekMillis() {
    // 7 * 86,400,000 = 604,800,000 ms.
    Long weekInMillis = 7 * DAY_IN_MILLIS;
    return weekInMillis;
  }

  /**
   * Utility method for getting the current millis.
   *
   * @return the current time in millis.
   */
  public static long currentTimeMillis() {
    return Instant.now().toEpochMilli();
  }

  /**
   * Get the current time minus the account expiration period.
   *
   * @return The timestamp.
   */
  public long oneHourDuration() {
    // Uses the configured account expiration period, which need not be an hour.
    return Instant.now().toEpochMilli() - appSettings.getAccountExpirationMillis();
  }

  /**
   * Get days left until termination date.
   *
   * @param markedForTermination The timestamp when the organization is marked for termination.
   * @return days until termination date.
   */
  public long daysUntil(Timestamp markedForTermination) {
    // Milliseconds left until the termination period that started at markedForTermination ends.
    long longDaysUntil = markedForTermination.toInstant().toEpochMilli() +
        appSettings.getAccountTerminationMillis() -
        currentTimeMillis();
    // toDays truncates: 1.9 days left gives 1, and under a day gives 0. Negative results are then
    // clamped to 0.
    long days = TimeUnit.MILLISECONDS.toDays(longDaysUntil);
    if (days < 0) {
      days = 0;
    }
    return days;
  }

  /**
   * Current time minus the account termination period.
   *
   * @return The timestamp.
   */
  public long accountTerminationCutoff() {
    return Instant.now().toEpochMilli() - appSettings.getAccountTerminationMillis();
  }

  /**
   * Current time minus the organization termination period.
   *
   * @return The timestamp.
   */
  public long organizationTerminationCutoff() {
    return Instant.now().toEpochMilli() - appSettings.getOrganizationTerminationMillis();
  }

  /**
   * Current time minus the organization expired days.
   *
   * @return The timestamp.
   */
  public long nDaysAgo() {
    // DAY_IN_MILLIS is long, so the product is computed in long.
    return Instant.now().toEpochMilli() - (DAY_IN_MILLIS * appSettings.getOrganizationExpiredDays());
  }

  /**
   * @return the current time minus the comment expiration period.
   */
  public long hourAgo() {
    // Uses the configured comment expiration period, which need not be an hour.
    return Instant.now().toEpochMilli() - appSettings.getCommentExpirationMillis();
  }

  /**
   * Verify if more than the number of milliseconds pass from now.
   * 
   * @param someTime   A past date.
   * @param periodSize Expected period size.
   * @return <code>true</code> if the time interval > periodSize
   */
  public boolean isOlderThan(long someTime, long periodSize) {
    // The comparison is strict, so a time exactly periodSize old is not older.
    return Instant.now().toEpochMilli() - someTime > periodSize;
  }

  /**
   * Check if a given date is within the transfer site ownership validity period.
   *
   * @param lastModifiedDate The last modified date to check.
   * @return <code>true</code> if the date is within the validity period, 
   * <code>false</code> otherwise.
   */
  public boolean isWithinPeriod(long lastModifiedDate) {
    // A request exactly at the validity limit is still within the period.
    boolean requestExpired =
        isOlderThan(lastModifiedDate,
            appSettings.getTransferSiteOwnershipValidityMillis());
    return !requestExpired;
  }

  /**
   * Current time minus the transfer site ownership validity period.
   *
   * @return The timestamp.
   */
  public long transferSiteOwnershipCutoff() {
    return Instant.now().toEpochMilli() - appSettings.getTransferSiteOwnershipValidityMillis();
  }

  /**
   * Get the date from 1 week ago from now.
   *
   * @return The timestamp.
   */
  public long weekAgo() {
    return Instant.now().toEpochMilli() - weekMillis();
  }
  
  /**
   * Verify if the given governingDate in the billingMonth.
   *
   * @param governingDate day when the billing cycle starts (subscription start date or organization creation date).
   * @param billingMonth  month of the billing period to verify.
   * @return <code>true</code> if the billing month is within the month of the governing date,
   * <code>false</code> otherwise.
   */
  public static boolean isSameMonth(LocalDate governingDate, LocalDate billingMonth) {
    // The day of month is ignored, and the year must match as well.
    return governingDate.getMonthValue() == billingMonth.getMonthValue() &&
        governingDate.getYear() == billingMonth.getYear();
  }
  
  /**
   * Calculate the number of days left until the end of the current billing period.
   *
   * @param governingDate day when the billing cycle starts (subscription start date or organization creation date).
   * @param billingMonth  month of the billing period to verify, if it's different then the governing date.
   * @return the number of days left until the end of the current billing period.
   */
  public static int daysLeftInBillingPeriod(LocalDate today, LocalDate governingDate, LocalDate billingMonth,
      boolean isGoverningDateInBillingMonth, SubscriptionPlanStatus subscriptionStatus) {
    // Trial periods end 7 days after the governing date, others 14. This end date is used only
    // when the governing date lies outside the billing month.
    LocalDate periodEndDate = null;
    if (subscriptionStatus == SubscriptionPlanStatus.TRIAL) {
      periodEndDate = governingDate.plusDays(TRIAL_PERIOD_DAYS);
    } else {
      periodEndDate = governingDate.plusDays(14);
    }
    int daysLeft = 0;
    // In the governing month the count runs from today to month end, today included: in a 30-day
    // month, day 30 gives 1 and day 1 gives 30.
    if (isGoverningDateInBillingMonth) {
      int daysInCurrentBillingMonth = YearMonth.of(today.getYear(), today.getMonthValue())
          .lengthOfMonth();
      // +1 because we want inclusive TODAY when calculating the days left.
      daysLeft = daysInCurrentBillingMonth - today.getDayOfMonth() + 1;
    } else {
      // Check if the period end date falls in the billing month.
      if (periodEndDate.getMonthValue() == billingMonth.getMonthValue() &&
          periodEndDate.getYear() == billingMonth.getYear()) {
        // The end date's day of month is the count, so an end on the 5th gives 5.
        daysLeft = periodEndDate.getDayOfMonth();
      } else {
        // The period end lies outside the billing month, so the whole month counts.
        daysLeft = YearMonth.of(billingMonth.getYear(), billingMonth.getMonthValue())
            .lengthOfMonth();
      }
    }
    return daysLeft;
  }
  
  /**
   * Get the start of the day for a given date in UTC.
   * 
   * @param timestampMillis The timestamp in milliseconds.
   * @return The start of the day in UTC.
   */
  public static long startOfDayUtc(long timestampMillis) {
      // Truncates to midnight UTC: 90,000,000 ms (one day plus one hour) gives 86,400,000.
      LocalDate date = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestampMillis),
          ZoneOffset.UTC).toLocalDate();
      return LocalDateTime.of(date, LocalTime.MIN).toInstant(ZoneOffset.UTC).toEpochMilli();
  }
  
  /**
   * Calculate the time elapsed since a given timestamp.
   *
   * @param timestamp The timestamp of the sorting field.
   * @return The time elapsed since the given timestamp, or 0 if the timestamp is -1.
   */
  public static Long timeSince(Long timestamp) {
    // -1 means no timestamp and gives 0. A null argument throws on unboxing.
    return (timestamp == -1) ? 0 : (currentTimeMillis() - timestamp);
  }
}
