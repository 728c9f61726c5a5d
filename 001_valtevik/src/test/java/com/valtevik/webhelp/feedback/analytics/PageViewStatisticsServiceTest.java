/*
 * Calls AnalyticsService in the running program for one fixed organization id. It filters every
 * result by that id, so rows of other organizations do not change the counts. Each test cleans up
 * in finally through deleteOrganizationAnalytics. The class-level transaction rolls back the rest.
 */
package com.valtevik.webhelp.feedback.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.util.DateUtils;

/**
 * Page views of the embedded component are counted per page and day and summed per organization
 * and date range; the page view alarms of the days before a run are the processed ones that the
 * notification task deletes. (Each test runs in a transaction, as the organization deletion
 * that calls the deletions does.)
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Transactional
class PageViewStatisticsServiceTest {

  private static final int ORGANIZATION = 987_001;

  @Autowired
  AnalyticsService analytics;

  @Test
  void recordsPageViewsPerDayAndSumsThemPerOrganization() {
    SitePage page = new SitePage();
    page.setId(4242L);
    SitePage other = new SitePage();
    other.setId(4243L);
    try {
      // Three views: two on the first page and one on the second.
      analytics.trackPageView(ORGANIZATION, 7, page);
      analytics.trackPageView(ORGANIZATION, 7, page);
      analytics.trackPageView(ORGANIZATION, 7, other);
      long today = DateUtils.startOfToday();

      // A range from today to today covers the day itself, so all three views count.
      assertEquals(3L, analytics.countPageViews(ORGANIZATION, today, today));
      // One record per page and day, so the two views on the first page make a single record: 2
      // records for 3 views.
      assertEquals(2L, analytics.getPageViewRecords(today).stream()
          .filter(r -> r.getOrganizationId() == ORGANIZATION).count());
      // The two days before today hold no views.
      assertEquals(0L, analytics.countPageViews(ORGANIZATION, today - 2 * DAY, today - DAY));
    } finally {
      analytics.deleteOrganizationAnalytics(organization());
    }
    // The whole range from 0 to Long.MAX_VALUE is empty after the deletion.
    assertEquals(0L, analytics.countPageViews(ORGANIZATION, 0, Long.MAX_VALUE));
  }

  @Test
  void theAlarmsOfEarlierDaysAreTheProcessedOnes() {
    long today = DateUtils.startOfToday();
    // An alarm key is the organization, the start of a day, and an alarm type.
    PageViewAlarmId yesterday = new PageViewAlarmId(ORGANIZATION, today - DAY, "ORGANIZATION_PAGE_VIEWS");
    PageViewAlarmId current = new PageViewAlarmId(ORGANIZATION, today, "ORGANIZATION_PAGE_VIEWS");
    try {
      analytics.saveAlarm(new PageViewAlarm(yesterday, 100));
      analytics.saveAlarm(new PageViewAlarm(current, 100));

      // Only alarms of days before the given day count as processed, so yesterday's is returned
      // and today's is not.
      List<PageViewAlarm> processed = analytics.findProcessedPageViews(today).stream()
          .filter(a -> a.getId().getOrganizationId() == ORGANIZATION).toList();
      assertEquals(List.of(yesterday), processed.stream().map(PageViewAlarm::getId).toList());
      analytics.deletePageViews(processed);

      assertNull(analytics.findAlarm(yesterday));
      // The deletion removed only the processed alarm.
      assertNotNull(analytics.findAlarm(current));
    } finally {
      analytics.deleteOrganizationAnalytics(organization());
    }
  }

  /**
   * 86,400,000 ms, the step between the day starts that DateUtils.startOfToday is compared with.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * Only the id is set, as deleteOrganizationAnalytics needs nothing else here.
   */
  private static Organization organization() {
    Organization organization = new Organization();
    organization.setId(ORGANIZATION);
    return organization;
  }
}
