/*
 * Builds three organizations on the same trial plan, each with one page-view record of a chosen
 * size dated inside the current month. It makes sure a platform admin exists, runs the analytics
 * task once, then asks the subscription service which notification types each organization got in
 * the last day. organizationWithPageViews returns the new organization's id, and that id links the
 * setup to the assertions. If the test has to create the admin itself, a finally block lowers that
 * user's application role to ROLE_USER, even when the task throws.
 */
package com.valtevik.webhelp.feedback.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.PageViewRecord;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.feedback.database.repository.PageViewRecordRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;
import com.valtevik.webhelp.feedback.user.UserService;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The analytics notifier: an organization whose page views this month pass its plan's limit gets
 * the threshold two event, and one 20% past it the threshold three event.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PageViewThresholdsTest {

  @Autowired
  AnalyticsNotificationTask task;

  @Autowired
  OrganizationRepository organizations;

  @Autowired
  OrganizationSubscriptionRepository subscriptions;

  @Autowired
  PageViewRecordRepository pageViews;

  @Autowired
  OrganizationSubscriptionService subscriptionService;

  @Autowired
  UserService users;

  @Test
  void pageViewsPastThePlanLimitRaiseTheThresholdEvents() {
    // The STARTER_12 plan allows 100000 page views a month.
    int atLimit = organizationWithPageViews(100000);
    // 120000 is 1.2 times the limit, exactly 20% past it, so this organization sits right at the
    // threshold-three point.
    int pastLimit = organizationWithPageViews(120000);
    // Half the limit. The assertions below expect neither threshold one nor threshold two for it.
    int below = organizationWithPageViews(50000);
    // The platform admin of the install hears of the organizations' page views.
    UserDetails admin = null;
    // An admin that already exists is used as it is. A new one is made only when the lookup
    // returns null.
    if (users.findPlatformAdmin() == null) {
      User user = new User();
      // The user goes into the "below" organization, which was just saved, so get() finds it.
      user.setOrganization(organizations.findById(below).get());
      user.setOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
      user.setName("Admin");
      // Building the address from the organization id gives each organization's admin a different
      // email.
      user.setEmail("admin" + below + "@sites.test");
      admin = new UserDetails();
      admin.setApplicationRole("ROLE_APPLICATION_ADMIN");
      admin.setCompany("NA");
      // The user is saved first, and the saved user returned by saveUser is linked to the details
      // before they are saved.
      admin.setUser(users.saveUser(user));
      admin = users.saveUserDetails(admin);
    }
    try {
      task.run();
    } finally {
      if (admin != null) {
        admin.setApplicationRole("ROLE_USER");
        users.saveUserDetails(admin);
      }
    }

    // 86400000 ms is 24 hours. Only notifications recorded from a day ago onward count, which
    // includes the run just made.
    long since = System.currentTimeMillis() - 86400000L;
    // At exactly 100000 views the organization reaches threshold two, and the next line checks it
    // stays short of three.
    assertEquals(true, notified(atLimit, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, since));
    assertEquals(false, notified(atLimit, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, since));
    assertEquals(true, notified(pastLimit, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED, since));
    // The || makes this false only when the organization got neither threshold one nor threshold
    // two.
    assertEquals(false, notified(below, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED, since)
        || notified(below, SubscriptionNotificationsType.SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED, since));
  }

  private boolean notified(int organizationId, SubscriptionNotificationsType type, long since) {
    return subscriptionService.hasNotificationSince(organizationId, type, since);
  }

  /**
   * The organization is saved before the subscription and the page-view record, because both refer
   * to it and the record takes its id.
   */
  private int organizationWithPageViews(int views) {
    // The random UUID as the first constructor argument keeps each organization made here distinct
    // from the others.
    Organization org = organizations.save(new Organization(UUID.randomUUID().toString(), "Thresholds test",
        null, null, null, null, null, "active", null, null));
    long now = System.currentTimeMillis();
    // Dated before today where the month allows, so the platform's daily total doesn't grow.
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    // Takes the later of midnight on the 1st and one hour before today's midnight. On the 15th
    // that is 23:00 on the 14th. On the 1st, one hour earlier falls in the last month, so midnight
    // on the 1st is used and the record stays in this month.
    long day = Math.max(today.withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - 3600000L);
    OrganizationSubscription trial = new OrganizationSubscription();
    trial.setOrganization(org);
    trial.setPlan(SubscriptionPlan.STARTER_12);
    trial.setStatus(SubscriptionPlanStatus.TRIAL);
    // Started two days ago and ending in seven, so the trial is current while the task runs.
    trial.setStartDate(now - 2 * 86400000L);
    trial.setEndDate(now + 7 * 86400000L);
    subscriptions.save(trial);
    // A single record carries the whole count of views for the organization.
    pageViews.save(new PageViewRecord(org.getId(), null, null, day, views));
    return org.getId();
  }
}
