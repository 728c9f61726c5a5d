/*
 * Registers the application's periodic jobs with a shared ThreadPoolTaskScheduler once Spring Boot
 * has started, and is inactive under the test profile. Each task bean is paired with a qualified
 * PeriodicTrigger. The user cleanup, daily cleanup, page rating and AI-thread tasks are always
 * scheduled. The analytics and subscription tasks are optional beans and are scheduled only when
 * present in the context.
 */
package com.valtevik.webhelp.feedback.tasks;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;
import org.springframework.stereotype.Component;

@Profile("!test")
@Component
public class TaskSchedulerRunner implements CommandLineRunner {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(TaskSchedulerRunner.class);

  /**
   * Custom thread pool for this bean
   */
  @Autowired
  @Qualifier("threadPoolTaskScheduler")
  private ThreadPoolTaskScheduler taskScheduler;

  /**
   * Periodic time-based trigger for the user cleanup task.
   */
  @Autowired
  @Qualifier("userCleanupPeriodicTrigger")
  private PeriodicTrigger userCleanupTrigger;

  /**
   * Periodic time-based trigger for the daily cleanup.
   */
  @Autowired
  @Qualifier("dailyCleanupPeriodicTrigger")
  private PeriodicTrigger dailyCleanupTrigger;


  /**
   * Optional, so the context still starts when no such trigger bean is defined; the field is then
   * null.
   */
  @Autowired(required = false)
  @Qualifier("analyticsNotifierPeriodicTrigger")
  private PeriodicTrigger analyticsNotifierTrigger;

  @Autowired(required = false)
  @Qualifier("subscriptionNotifierPeriodicTrigger")
  private PeriodicTrigger subscriptionNotifierTrigger;

  @Autowired
  private UserCleanupTask userCleanupTask;

  /**
   * Task performing daily cleanup.
   */
  @Autowired
  private CleanupTask dailyCleanupTask;

  @Autowired(required = false)
  private AnalyticsNotificationTask analyticsNotifierTask;

  /**
   * Absent outside the cloud profile, because SubscriptionExpirationTask is itself restricted to
   * that profile.
   */
  @Autowired(required = false)
  private SubscriptionExpirationTask subscriptionNotifierTask;
  
  @Autowired
  private PageRatingNotificationTask pageRatingTask;
  
  @Autowired
  @Qualifier("pageRatingPeriodicTrigger")
  private PeriodicTrigger pageRatingTrigger;

  @Autowired
  private AiThreadsNotificationTask aiThreadsTask;

  @Autowired
  @Qualifier("aiThreadsPeriodicTrigger")
  private PeriodicTrigger aiThreadsTrigger;

  /**
   * Called once by Spring Boot after the context is ready. Each schedule call returns immediately,
   * and the scheduler then runs the task whenever its trigger fires.
   */
  @Override
  public void run(String... args) throws Exception {
    log.info("Initializing scheduling tasks.");
    taskScheduler.schedule(userCleanupTask, userCleanupTrigger);
    taskScheduler.schedule(dailyCleanupTask, dailyCleanupTrigger);
    taskScheduler.schedule(pageRatingTask, pageRatingTrigger);
    taskScheduler.schedule(aiThreadsTask, aiThreadsTrigger);

    // A missing optional task skips scheduling; its trigger is only read when the task is present.
    Optional.ofNullable(analyticsNotifierTask)
        .ifPresent(analyticsTask -> {
          taskScheduler.schedule(analyticsNotifierTask, analyticsNotifierTrigger);
        });

    Optional.ofNullable(subscriptionNotifierTask)
            .ifPresent(subscriptionTask -> {
              taskScheduler.schedule(subscriptionNotifierTask, subscriptionNotifierTrigger);
            });
  }
}
