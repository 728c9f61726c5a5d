/*
 * Holds two long values fixed by the constructor; with no setters, a pair never changes after
 * creation.
 */
package com.valtevik.webhelp.feedback.util;

/**
 * Pair of long values.
 *
 */
public class LongPair {
  private long first;
  private long second;
  
  public long getFirst() {
    return first;
  }

  public long getSecond() {
    return second;
  }

  public LongPair(long first, long second) {
    super();
    this.first = first;
    this.second = second;
  }
}
