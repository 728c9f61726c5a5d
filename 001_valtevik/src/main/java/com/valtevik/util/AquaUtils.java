package com.valtevik.util;

import com.jidesoft.plaf.aqua.AquaJideUtils;

/**
 * Utility methods used for proper Mac support. 
 */
public class AquaUtils {
  /**
   * <code>true</code> if the JIDE Aqua theme is not in graphite mode. 
   */
  private static final Boolean notGraphite = checkNotGraphite();
  
  /**
   * Constructor.
   */
  private AquaUtils() {
    // Nothing
  }

  /**
   * Initialize the flag.
   * @return <code>true</code> if we're not in graphite mode or the mode cannot be determined.
   */
  private static Boolean checkNotGraphite() {
    Boolean notGraphite = null;
    try {
      // Catching Throwable also covers linkage errors when the JIDE classes cannot be loaded; the
      // fallback is true.
      notGraphite = ! AquaJideUtils.isGraphite();
    } catch (Throwable e) {
      // Swallow it!
      notGraphite = true;
    }
    
    return notGraphite;
  }

  /**
   * @return <code>true</code> if the JIDE Aqua theme is not in graphite mode.
   */
  public static boolean getNotGraphite() {
    // Computed once at class load. Unboxing cannot fail because checkNotGraphite never returns
    // null.
    return notGraphite;
  }
}
