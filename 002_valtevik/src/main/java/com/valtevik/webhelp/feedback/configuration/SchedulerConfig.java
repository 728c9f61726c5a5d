package com.valtevik.webhelp.feedback.configuration;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * Initial delays step by 1000 ms (1 s, 2 s, ... 6 s) so the jobs do not all fire at startup
 * together.
 */
@Configuration
public class SchedulerConfig {
  /**
   * Delay in ms to start the current cleanup for user
   */
  private static final int USER_CLEANUP_DELAY_MS = 1000;
  /**
   * Delay in ms to start the daily cleanup.
   */
  private static final int DAILY_CLEANUP_DELAY_MS = USER_CLEANUP_DELAY_MS * 2;
  /**
   * Delay in ms to start the analytics notifier.
   */
  private static final int ANALYTICS_DELAY_MS = USER_CLEANUP_DELAY_MS * 3;
  /**
   * Delay in ms to start the subscription notifier.
   */
  private static final int SUBSCRIPTION_DELAY_MS = USER_CLEANUP_DELAY_MS * 4;
  /**
   * Delay in ms to start the page rating service.
   */
  private static final int PAGE_RATING_DELAY_MS = USER_CLEANUP_DELAY_MS * 5;
  /**
   * Delay in ms to start the AI Threads handler.
   */
  private static final int AI_THREADS_DELAY_MS = USER_CLEANUP_DELAY_MS * 6;
  /**
   * Size of the Taskscheduler pool.
   */
  private static final int POOL_SIZE = 5;
  /**
   * Size of the WebSocket Taskscheduler pool.
   */
  private static final int WEBSOCKET_POOL_SIZE = POOL_SIZE * 2;

  /**
   * @return The task scheduler without web socket support.
   */
  @Bean("threadPoolTaskScheduler")
  public ThreadPoolTaskScheduler threadPoolTaskScheduler() {
    // Five threads are shared by all periodic jobs. A long-running job delays the others only if
    // every thread is busy.
    ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
    taskScheduler.setPoolSize(POOL_SIZE);
    taskScheduler.setThreadNamePrefix("ThreadPoolTaskScheduler");
    return taskScheduler;
  }
  
  /**
   * @return The task scheduler for web socket.
   */
  @Bean
  public ThreadPoolTaskScheduler webSocketTaskScheduler() {
    ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
    // Kept separate from the general scheduler so WebSocket work does not compete with the
    // periodic jobs; 5 * 2 = 10 threads.
    taskScheduler.setPoolSize(WEBSOCKET_POOL_SIZE);
    return taskScheduler;
  }

  /**
   * A periodic trigger for the user cleanup, with the period configured in the
   * feedback settings.
   * 
   * @param feedbackSettings The feedback settings.
   */
  @Bean("userCleanupPeriodicTrigger")
  public PeriodicTrigger periodicTrigger(FeedbackSettings feedbackSettings) {
    // The period comes from the feedback settings and is read as milliseconds, so a value of 60000
    // means once a minute.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(feedbackSettings.getAccountExpirationMillis(), TimeUnit.MILLISECONDS);
    // With fixed rate, each run is scheduled from the start of the previous one, not its end.
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(USER_CLEANUP_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * A periodic trigger for the daily cleanup. It runs every 24 hours.
   * 
   * @return The periodic trigger.
   */
  @Bean("dailyCleanupPeriodicTrigger")
  public PeriodicTrigger deletedAccountPeriodicTrigger() {
    // 1000 * 60 * 60 * 24 = 86,400,000 ms. This still fits in an int (max about 2.147 billion),
    // but a period of 25 days or more would overflow.
    final int oneDay = 1000 * 60 * 60 * 24;
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(oneDay, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(DAILY_CLEANUP_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * A periodic trigger for the analytics notifier. It runs every 12 hours.
   * 
   * @return The periodic trigger.
   */
  @Profile("cloud")
  @Bean("analyticsNotifierPeriodicTrigger")
  public PeriodicTrigger analyticsNotifierPeriodicTrigger() {
    // Registered only under the "cloud" profile. 1000 * 60 * 60 * 12 = 43,200,000 ms.
    final int twelveHours = 1000 * 60 * 60 * 12;
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(twelveHours, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(ANALYTICS_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * A periodic trigger for the subscription notifier. It runs every 12 hours.
   * 
   * @return The periodic trigger.
   */
  @Profile("cloud")
  @Bean("subscriptionNotifierPeriodicTrigger")
  public PeriodicTrigger subscriptionNotifierPeriodicTrigger() {
    // Registered only under the "cloud" profile. It has the same 12-hour period as the analytics
    // trigger but starts 1 s later (4000 ms vs 3000 ms).
    final int twelveHours = 1000 * 60 * 60 * 12;
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(twelveHours, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(SUBSCRIPTION_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * A periodic trigger for the page ratings. It runs every 24 hours.
   * 
   * @return The periodic trigger.
   */
  @Bean("pageRatingPeriodicTrigger")
  public PeriodicTrigger pageRatingPeriodicTrigger() {
    final int oneDay = 1000 * 60 * 60 * 24;
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(oneDay, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(PAGE_RATING_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * A periodic trigger for the AI Threads handling. It runs every 24 hours.
   * 
   * @return The periodic trigger.
   */
  @Bean("aiThreadsPeriodicTrigger")
  public PeriodicTrigger aiThreadsPeriodicTrigger() {
    // This is the last job in the stagger, starting 6000 ms after startup, then every 86,400,000
    // ms.
    final int oneDay = 1000 * 60 * 60 * 24;
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(oneDay, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(AI_THREADS_DELAY_MS);
    return periodicTrigger;
  }
}
