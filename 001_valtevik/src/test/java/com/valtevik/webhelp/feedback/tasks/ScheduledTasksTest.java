/*
 * Starts the full application, then counts the jobs in the scheduler's pool: the ones waiting in
 * its queue plus the ones running at that moment must come to six. It then calls run on each of
 * the six task beans directly on the test thread, so an exception from any of them fails the test.
 */
package com.valtevik.webhelp.feedback.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.webhelp.feedback.FeedBackApp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * The scheduled tasks: all six are handed to the scheduler when the program starts, and each
 * runs through on the settings that the program ships.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ScheduledTasksTest {

  @Autowired
  @Qualifier("threadPoolTaskScheduler")
  ThreadPoolTaskScheduler scheduler;

  @Autowired
  UserCleanupTask userCleanup;
  @Autowired
  CleanupTask cleanup;
  @Autowired
  PageRatingNotificationTask pageRatings;
  @Autowired
  SubscriptionExpirationTask subscriptionExpiration;
  @Autowired
  AnalyticsNotificationTask analytics;
  @Autowired
  AiThreadsNotificationTask aiThreads;

  @Test
  void everyTaskIsScheduledAtStartAndRunsThrough() {
    // A periodic task is taken off the queue while it runs, so the active count is added in to
    // catch one that is mid-run.
    assertEquals(6, scheduler.getScheduledThreadPoolExecutor().getQueue().size()
        + scheduler.getScheduledThreadPoolExecutor().getActiveCount());
    // The tasks run one after another in this order. The first one that throws stops the loop.
    for (Runnable task : new Runnable[] {userCleanup, cleanup, pageRatings, subscriptionExpiration, analytics, aiThreads}) {
      task.run();
    }
  }
}
