package com.valtevik.util.platform;

/**
 * Core functionality to determine if the graphite look and feel is detected.
 *
 */
public class GraphiteLookAndFeel {
  /**
   * Not graphite or platform where that API is unavailable.
   */
  private static final Boolean notGraphite = detectGraphite();
  
  /**
   * Constructor.
   */
  private GraphiteLookAndFeel() {}
  
  /**
   * Detect if the graphite look and feel is used.
   * 
   * @return <code>false</code> if the current look and feel is graphite.
   */
  private static Boolean detectGraphite() {
    Boolean notGraphite = null;
    try {
      Class<?> clasAquaJideUtils = Class.forName("com.jidesoft.plaf.aqua.AquaJideUtils");
      notGraphite = !(Boolean) clasAquaJideUtils.getMethod("isGraphite").invoke(null);
    } catch (Throwable e) {
      notGraphite = Boolean.TRUE;
    }
    return notGraphite;
  }

  /**
   * @return <code>true</code> if the current look and feel is not graphite.
   */
  public static boolean isNotGraphite() {
    return GraphiteLookAndFeel.notGraphite;
  }
}
