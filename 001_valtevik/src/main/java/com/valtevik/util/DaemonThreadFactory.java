/*
 * Wraps another ThreadFactory so that each thread it creates is a daemon and has "- daemon"
 * appended to the delegate's name.
 */
package com.valtevik.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory {
  
  private ThreadFactory delegate;
  
  public DaemonThreadFactory(ThreadFactory threadFactory) {
    this.delegate = threadFactory;
  }
  
  public static ThreadFactory createDefault() {
    return new DaemonThreadFactory(Executors.defaultThreadFactory());
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = delegate.newThread(r);
    if (!thread.isDaemon()) {
      thread.setDaemon(true);
    }
    // With the default delegate this yields names such as "pool-1-thread-1- daemon".
    thread.setName(thread.getName() + "- daemon");
    
    return thread;
  }

}
