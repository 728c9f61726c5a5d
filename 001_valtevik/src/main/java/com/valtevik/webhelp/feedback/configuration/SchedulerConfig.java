package com.valtevik.webhelp.feedback.configuration;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * Produces the scheduled tasks for application.
 */
@Configuration(proxyBeanMethods = true)
public class SchedulerConfig {
  /**
   * The initial delays go up by one second per trigger, so the jobs do not all fire at the same
   * moment on startup.
   */
  private static final int ONE_SECOND_DELAY_MS = 1000;
  private static final int TWO_SECOND_DELAY_MS = 2000;
  private static final int THREE_SECOND_DELAY_MS = 3000;
  private static final int FOUR_SECOND_DELAY_MS = 4000;
  private static final int FIVE_SECOND_DELAY_MS = 5000;
  /**
   * Five threads, one for each trigger defined below when the cloud profile is active.
   */
  private static final int POOL_SIZE = 5;

  @Bean("threadPoolTaskScheduler")
  public ThreadPoolTaskScheduler threadPoolTaskScheduler(){
    ThreadPoolTaskScheduler threadPoolTaskScheduler= new ThreadPoolTaskScheduler();
    threadPoolTaskScheduler.setPoolSize(POOL_SIZE);
    threadPoolTaskScheduler.setThreadNamePrefix(
        "ThreadPoolTaskScheduler");
    return threadPoolTaskScheduler;
  }

  /**
   * Produce the user cleanup periodic trigger, repeating at the account expiration interval.
   * @param feedbackSettings the feedback settings.
   * @return the user cleanup periodic trigger.
   */
  @Bean("userCleanupPeriodicTrigger")
  public PeriodicTrigger periodicTrigger(FeedbackSettings feedbackSettings){
    // The period is the account expiration setting, read in milliseconds.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(
            feedbackSettings.getAccountExpirationMillis(), TimeUnit.MILLISECONDS);
    // With a fixed rate, each run is timed from the start of the previous run, not from its end.
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(ONE_SECOND_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * Produce the delete account periodic trigger.
   * @return the delete account periodic trigger.
   */
  @Bean("dailyCleanupPeriodicTrigger")
  public PeriodicTrigger deletedAccountPeriodicTrigger(){
    // 24 * 60 * 60 * 1000L = 86,400,000 ms, one day. The L keeps the multiplication in long
    // arithmetic.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(TWO_SECOND_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * Produce the analytics notifier periodic trigger, repeating every 12h.
   * @return the analytics notifier periodic trigger.
   */
  @Profile("cloud")
  @Bean("analyticsNotifierPeriodicTrigger")
  public PeriodicTrigger analyticsNotifierPeriodicTrigger(){
    // 12 * 60 * 60 * 1000L = 43,200,000 ms, twelve hours. This trigger exists only under the cloud
    // profile.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(12 * 60 * 60 * 1000L,
        TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(THREE_SECOND_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * Produce the subscription notifier periodic trigger, repeating every 12h.
   *
   * @return the subscription notifier periodic trigger.
   */
  @Profile("cloud")
  @Bean("subscriptionNotifierPeriodicTrigger")
  public PeriodicTrigger subscriptionNotifierPeriodicTrigger() {
    // Same twelve-hour period as the analytics trigger, but starting one second later.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(12 * 60 * 60 * 1000L,
        TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(FOUR_SECOND_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * Produce the page rating periodic trigger, repeating every 24h.
   *
   * @return the page rating periodic trigger.
   */
  @Bean("pageRatingPeriodicTrigger")
  public PeriodicTrigger pageRatingPeriodicTrigger() {
    // 24 * 60 * 60 * 1000 = 86,400,000 is computed as an int. It fits below 2,147,483,647, but a
    // period more than about 24 times longer written this way would overflow before widening to
    // long.
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(24 * 60 * 60 * 1000,
        TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(FIVE_SECOND_DELAY_MS);
    return periodicTrigger;
  }

  /**
   * Produce the AI threads periodic trigger, repeating every 24h.
   *
   * @return the AI threads periodic trigger.
   */
  @Bean("aiThreadsPeriodicTrigger")
  public PeriodicTrigger aiThreadsPeriodicTrigger() {
    PeriodicTrigger periodicTrigger = new PeriodicTrigger(24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
    periodicTrigger.setFixedRate(true);
    periodicTrigger.setInitialDelay(FIVE_SECOND_DELAY_MS + ONE_SECOND_DELAY_MS);
    return periodicTrigger;
  }
}
