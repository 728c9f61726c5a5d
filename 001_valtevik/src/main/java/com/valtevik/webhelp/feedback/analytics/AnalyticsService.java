package com.valtevik.webhelp.feedback.analytics;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;
import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.custom.PageViewsByVersion;
import com.valtevik.webhelp.feedback.util.LongPair;

import java.util.Collection;
import java.util.List;

/**
 * The page view analytics, under the names that its callers use. {@link PageViewStatisticsService}
 * implements it.
 */
public interface AnalyticsService {

  void recordPageView(Integer organizationId, Integer siteId, SitePage page);

  void deleteOrganizationData(Organization organization);

  void deletePageData(Collection<SitePage> pages);

  Long getPageViewsSum(int organizationId, long startTimestamp, long endTimestamp);

  double getAverageMonthlyPageViews(int organizationId, long startTimestamp);

  List<PageViewRecord> getRecordsSince(long date);

  PageViewAlarm getAlarm(PageViewAlarmId id);

  PageViewAlarm saveAlarm(PageViewAlarm alarm);

  List<PageViewAlarm> getAlarmsBefore(long date);

  void deleteAlarms(List<PageViewAlarm> alarms);

  List<PageViewsByVersion> getPageViewsPerVersionIn(Collection<Integer> versionIds, LongPair dateRange);

  /**
   * Records a page view of the embedded component.
   */
  default void trackPageView(Integer organizationId, Integer siteId, SitePage page) {
    recordPageView(organizationId, siteId, page);
  }

  /**
   * Deletes the page views and alarms of an organization.
   */
  default void deleteOrganizationAnalytics(Organization organization) {
    deleteOrganizationData(organization);
  }

  /**
   * Deletes the page views of the given pages.
   */
  default void deletePageAnalytics(Collection<SitePage> pages) {
    deletePageData(pages);
  }

  /**
   * @return The page views of an organization between the two dates.
   */
  default Long countPageViews(int organizationId, long startTimestamp, long endTimestamp) {
    return getPageViewsSum(organizationId, startTimestamp, endTimestamp);
  }

  /**
   * @return The page view records since the given date.
   */
  default List<PageViewRecord> getPageViewRecords(long date) {
    return getRecordsSince(date);
  }

  /**
   * @return The page views of each of the given versions in the date range.
   */
  default List<PageViewsByVersion> getPageViewsByVersion(Collection<Integer> versionIds, LongPair dateRange) {
    return getPageViewsPerVersionIn(versionIds, dateRange);
  }

  /**
   * @return The alarm with the given id, <code>null</code> if there is none.
   */
  default PageViewAlarm findAlarm(PageViewAlarmId id) {
    return getAlarm(id);
  }

  /**
   * @return The page view alarms of the periods before the given date, which the earlier runs of
   *         the notification task processed.
   */
  default List<PageViewAlarm> findProcessedPageViews(long date) {
    return getAlarmsBefore(date);
  }

  /**
   * Deletes the given processed page view alarms.
   */
  default void deletePageViews(List<PageViewAlarm> alarms) {
    deleteAlarms(alarms);
  }
}
