package com.valtevik.webhelp.feedback.analytics;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;
import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.custom.CounterByPage;
import com.valtevik.feedback.database.entities.custom.PageViewsByOrganization;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;
import com.valtevik.feedback.database.repository.PageViewAlarmRepository;
import com.valtevik.feedback.database.repository.PageViewRecordRepository;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.LongPair;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for managing page view statistics.
 * <p>
 * This class provides methods for recording, retrieving, and analyzing page views as well as methods for managing
 * alarms tied to page views.
 */
@Service
public class PageViewStatisticsService implements AnalyticsService {
  @Autowired
  private PageViewRecordRepository recordRepository;
  @Autowired
  private PageViewAlarmRepository alarmRepository;

  private static final double DAYS_PER_MONTH = 30.4;
  private static final int DAYS_PER_YEAR = 365;

  /**
   * Records a page view.
   *
   * @param organizationId The id of the organization that owns the page.
   * @param siteId The id of the site that the page belongs to.
   * @param page The page that was viewed.
   */
  public synchronized void recordPageView(Integer organizationId, Integer siteId, SitePage page) {
    // We aggregate the records at one day intervals
    long currentDate = DateUtils.startOfToday();
    Optional<PageViewRecord> optionalRecord = recordRepository.findByOrganizationIdAndSiteIdAndSitePageIdAndDay(
        organizationId,
        siteId,
        page.getId(),
        currentDate);

    PageViewRecord record = null;
    if (optionalRecord.isPresent()) {
      record = optionalRecord.get();
      record.setViewCount(record.getViewCount() + 1);
    }else {
      record = new PageViewRecord(organizationId, siteId, page.getId(), currentDate, 1);
    }

    recordRepository.save(record);
  }

  /**
   * Returns all page view records since a given date.
   *
   * @param date The date to collect the page views records from.
   * @return The page view records since the given date.
   */
  public List<PageViewRecord> getRecordsSince(long date) {
    return recordRepository.findByDayGreaterThanEqualAndDayLessThan(date, DateUtils.currentTimeMillis());
  }

  /**
   * Returns all page view records with a page id that belongs to a given list of page ids and are between a given
   * interval.
   *
   * @param pages The pages to collect the page views records from.
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @return The page view records for the given pages in the given date range.
   */
  public List<PageViewRecord> getRecordsForPages(Collection<SitePage> pages, LongPair dateRange) {
    List<Long> pageIds = pages.stream().map(SitePage::getId).collect(Collectors.toList());
    return recordRepository.findBySitePageIdInAndDayGreaterThanEqualAndDayLessThanEqual(
        pageIds,
        dateRange.getFirst(),
        dateRange.getSecond());
  }

  /**
   * Returns all page view records with a site id that belongs to a given list of site ids and are between a given
   * interval.
   *
   * @param sites The site to collect the page views records from.
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @return The page view records for the given sites in the given date range.
   */
  public List<PageViewRecord> getRecordsForSites(Collection<Site> sites, LongPair dateRange) {
    List<Integer> siteIds = sites.stream().map(Site::getSiteId).collect(Collectors.toList());
    return recordRepository.findBySiteIdInAndDayGreaterThanEqualAndDayLessThanEqual(
        siteIds,
        dateRange.getFirst(),
        dateRange.getSecond());
  }

  /**
   * Returns the number of page view records for a given site.
   * @param siteId The id of the site to count the page views for.
   * @return The number of page view records for the given site.
   */
  public Long countBySite(Integer siteId) {
    Long result = recordRepository.countBySiteId(siteId);
    return result == null ? 0L : result;
  }

  /**
   * Gets an alarm entry with the given id.
   *
   * @param id The id of the alarm.
   * @return The alarm entry with the given id, or null if no such entry exists.
   */
  public PageViewAlarm getAlarm(PageViewAlarmId id) {
    return alarmRepository.findById(id).orElse(null);
  }

  /**
   * Saves an alarm entry.
   *
   * @param alarm The alarm entry to save.
   *
   * @return The saved alarm entry.
   */
  public PageViewAlarm saveAlarm(PageViewAlarm alarm){
    return alarmRepository.save(alarm);
  }

  /**
   * Returns all alarm entries with a timestamp before a given date.
   *
   * @param date The timestamp threshold.
   *
   * @return The alarm entries with a timestamp before the given date.
   */
  public List<PageViewAlarm> getAlarmsBefore(long date){
    return alarmRepository.findByIdDateLessThan(date);
  }

  /**
   * Deletes a list of alarm entries.
   *
   * @param alarms The alarm entries to delete.
   */
  public void deleteAlarms(List<PageViewAlarm> alarms){
    alarmRepository.deleteAll(alarms);
  }

  /**
   * Deletes all page view records for a given organization.
   *
   * @param organization The organization to delete the page view records for.
   */
  public void deleteOrganizationData(Organization organization) {
    recordRepository.deleteByOrganizationId(organization.getId());
    alarmRepository.deleteByIdOrganizationId(organization.getId());
  }

  /**
   * Deletes all page view records for a given site.
   *
   * @param site The site to delete the page view records for.
   */
  public void deleteSiteData(Site site) {
    recordRepository.deleteBySiteId(site.getSiteId());
  }

  /**
   * Deletes all page view records for a given collection of pages.
   *
   * @param pages The pages to delete the page view records for.
   */
  public void deletePageData(Collection<SitePage> pages) {
    recordRepository.deleteAllBySitePageIdIn(pages.stream()
        .map(SitePage::getId)
        .collect(Collectors.toList()));
  }

  /**
   * Returns the sum of page views for an organization.
   *
   * @param organizationId The organization id.
   * @param startTimestamp The start timestamp.
   * @param endTimestamp The end timestamp.
   *
   * @return The sum of page views for the organization.
   */
  public Long getPageViewsSum(int organizationId, long startTimestamp, long endTimestamp) {
    Long sum = recordRepository.getPageViewsSumByOrganizationIdAndDayBetween(
        organizationId,
        startTimestamp,
        endTimestamp);
    return sum != null ? sum : 0L;
  }

  /**
   * Returns the average number of page views per month for an organization, over at most the last 365 days
   * before the end of the previous month.
   *
   * <p>
   *   If the interval given by {@code startTimestamp} to the last day of the previous month is longer than 365 days,
   *   the average number of page views per month is calculated based on the last 365 days of that interval.
   * </p>
   *
   * @param organizationId The organization for which the average is calculated.
   * @param startTimestamp The first date in the average calculation.
   *
   * @return The average number of page views per month for the organization.
   */
  public double getAverageMonthlyPageViews(int organizationId, long startTimestamp) {
    LocalDate currentDate = Instant.ofEpochMilli(DateUtils.currentTimeMillis())
        .atOffset(ZoneOffset.UTC)
        .toLocalDate();
    LocalDate lastDayOfPreviousMonth = currentDate.withDayOfMonth(1).minusDays(1);

    LocalDate startDate = Instant.ofEpochMilli(startTimestamp)
        .atOffset(ZoneOffset.UTC)
        .toLocalDate();

    long endTimestamp = lastDayOfPreviousMonth.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    long totalPageViews;
    long daysBetween;
    if (ChronoUnit.DAYS.between(startDate, lastDayOfPreviousMonth) > DAYS_PER_YEAR) {
      LocalDate startDateLastYear = lastDayOfPreviousMonth.minusDays(DAYS_PER_YEAR);
      // Get the total page views for the last year
      totalPageViews = getPageViewsSum(
          organizationId,
          startDateLastYear.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
          endTimestamp);
      // Get the number of days between one year before the last day of the previous month and that day
      daysBetween = ChronoUnit.DAYS.between(startDateLastYear, lastDayOfPreviousMonth);
    } else {
      // Get the total page views from the start timestamp to the last day of the previous month
      totalPageViews = getPageViewsSum(organizationId, startTimestamp, endTimestamp);
      // Get the number of days between the start date and the last day of the previous month
      daysBetween = ChronoUnit.DAYS.between(startDate, lastDayOfPreviousMonth);
    }

    if (daysBetween >= DAYS_PER_MONTH) {
      // Calculate the average number of page views per month
      return totalPageViews / (daysBetween / DAYS_PER_MONTH);
    } else {
      return 0;
    }
  }

  /**
   * Returns the number of page views for a given site in a given date range.
   *
   * @param site The site to count the page views for.
   * @param dateRange The date range (startOfInterval, endOfInterval).
   * @return The number of page views for the given site in the given date range.
   */
  public Long countSiteViewsInRange(Site site, LongPair dateRange) {
    return recordRepository.countByOwnerAndSiteAndInterval(site.getSiteId(), dateRange.getFirst(), dateRange.getSecond());
  }

  /**
   * Returns the most viewed pages for a given list of sites in a given date range.
   *
   * @param siteIds The site ids.
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @param limit The maximum number of pages to return.
   * @return The most viewed pages for the given sites in the given date range.
   */
  public List<CounterByPage> getMostViewedPages(Collection<Integer> siteIds, LongPair dateRange, int limit) {
    return recordRepository.findMostViewedPages(siteIds, dateRange.getFirst(), dateRange.getSecond(), limit);
  }

  /**
   * Returns the page views for each organization in a given date range.
   *
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @return The page views for each organization in the given date range.
   */
  public List<PageViewsByOrganization> getPageViewsPerOrganization(LongPair dateRange) {
    return recordRepository.findEachOrganizationPageViewsFor(dateRange.getFirst(), dateRange.getSecond());
  }

  /**
   * Returns the page views for each version of an organization in a given date range.
   *
   * @param organizationId The organization id.
   * @param sites The sites to get the versions from.
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @return The page views for each version of the organization in the given date range.
   */
  public List<PageViewsByVersion> getPageViewsPerVersion(
      Integer organizationId,
      Collection<Integer> sites,
      LongPair dateRange
  ) {
    return recordRepository.findEachVersionPageViewsFor(
        organizationId,
        sites,
        dateRange.getFirst(),
        dateRange.getSecond()
    );
  }

  /**
   * Returns the page views for each version in a given date range.
   *
   * @param sites The sites to get the versions from.
   * @param dateRange The date range [startOfInterval, endOfInterval].
   * @return The page views for each version in the given date range.
   */
  public List<PageViewsByVersion> getPageViewsPerVersionIn(
      Collection<Integer> sites,
      LongPair dateRange
  ) {
    return recordRepository.findEachVersionPageViewsFor(
        sites,
        dateRange.getFirst(),
        dateRange.getSecond()
    );
  }

  /**
   * Get version IDs that have page view records associated with them.
   *
   * @param organizationId The organization ID
   * @param versionIds List of version IDs to check
   * @return List of version IDs that have page view records
   */
  public List<Integer> getVersionsWithPageViews(Integer organizationId, List<Integer> versionIds) {
    return recordRepository.findVersionsWithPageViews(organizationId, versionIds);
  }
}
