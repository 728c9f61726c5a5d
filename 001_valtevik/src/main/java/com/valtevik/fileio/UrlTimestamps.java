package com.valtevik.fileio;

import java.net.URL;
import java.util.Arrays;

import com.valtevik.util.EqualityUtil;
import com.valtevik.core.util.LastModifiedUtil;

/**
 * Helper class used to store URLs together with their last modified dates (timestamps).
 */
public class UrlTimestamps {
  
  /**
   * URLs.
   */
  public URL[] urls;
  
  /**
   * The last modified date taken for each URL.
   */
  public Long[] timestamps;
  
  /**
   * <code>true</code> if loading the timestamps has spent more than 200ms.
   */
  private boolean slowLoad = false;
  
  /**
   * Construct from URLs and loads their last modified dates.
   * 
   * @param urls The URLs or <code>null</code>.
   */
  public UrlTimestamps(URL[] urls) {
    this.urls = urls;
    // With null URLs, timestamps stay null and slowLoad stays false.
    if (urls != null) {
      long start = System.currentTimeMillis();
      this.timestamps = new Long[urls.length];
      for (int i = 0; i < urls.length; i++) {
        this.timestamps[i] = LastModifiedUtil.getLastModified(urls[i]);
      }
      long duration = System.currentTimeMillis() - start;
      // Time is measured over the whole loop, so many fast lookups can add up to a slow load.
      this.slowLoad = duration > 200;
    }
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return "URLs:" + (urls != null ? Arrays.asList(urls) : null);
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    // rez means "differs". Two objects are equal only when both the URL arrays and the timestamp
    // arrays match.
    boolean rez = false;
    if (obj instanceof UrlTimestamps) {
      UrlTimestamps other = ((UrlTimestamps) obj);
      if (!EqualityUtil.isEqualArray(this.urls, other.urls)) {
        rez = true;
      } else if (!EqualityUtil.isEqualArray(this.timestamps, other.timestamps)) {
        rez = true;
      }
    } else {
      rez = true;
    }
    return !rez;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // The hash is built from the same URL and timestamp pairs that equals compares.
    StringBuffer buffer = new StringBuffer();
    if (urls != null) {
      for (int i = 0; i < urls.length; i++) {
        buffer.append(urls[i]).append(timestamps[i]).append(",");
      }
    }
    return buffer.toString().hashCode();
  }
  
  /**
   * Check if loading the timestamps has taken too much time.
   * 
   * @return <code>true</code> if loading the timestamps has taken more than 200ms.
   */
  public boolean isSlowLoad() {
    return this.slowLoad;
  }
  
  /**
   * Return <code>true</code> if the last modified date is changed.
   * @return <code>true</code> if the last modified date is changed.
   */
  public boolean hasChanged() {
    boolean changed = false;
    // With null URLs nothing is checked. Each URL is queried again, and the loop stops at the first difference.
    for (int i = 0, length = urls != null ? urls.length : 0; i < length; i++) {
      if (!timestamps[i].equals(LastModifiedUtil.getLastModified(urls[i]))) {
        changed = true;
        break;
      }
    }
    return changed;
  }
  
}
