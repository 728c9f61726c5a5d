package com.valtevik.util;

/**
 * Memory utilities.
 */
public class MemoryUtils {
  /**
   * Run the GC and wait.
   */
  public static void collectGarbage() {
    // Give the GC a couple of tries to finish the work.
    System.gc();
    // Running finalization between the two GC calls lets objects released by finalizers be
    // reclaimed on the second pass.
    System.runFinalization();
    System.gc();
    System.runFinalization();
    
    // Sleep a bit.
    try {
      // Blocks the caller for about one second. An interruption is ignored.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      // IGNORE
    }
  }
}
