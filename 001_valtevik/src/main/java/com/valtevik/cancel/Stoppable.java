package com.valtevik.cancel;

/**
 * Interface implemented by components that can be stopped by the user.
 */
public interface Stoppable {
  /**
   * The stop exceptions repeat this literal instead of referencing it.
   */
  String MESSAGE = "Execution stopped by user";

  /**
   * @return <code>true</code> if a stop was requested.
   */
  boolean isStopRequested();
  
  /**
   * Call through which the stop is signaled.
   */
  void stop();
}
