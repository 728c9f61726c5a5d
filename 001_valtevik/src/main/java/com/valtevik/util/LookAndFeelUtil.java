package com.valtevik.util;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A bunch of utility methods for querying the Look And Feel settings.
 */
public class LookAndFeelUtil
{
  /**
   * Indicates that the current look and feel is native to the operating system.
   * Only checked on Windows.
   *
   * @return <code>true</code> if running on Windows and the current look and feel is native,
   * <code>false</code> otherwise.
   */
  public static boolean isNativeLookAndFeel() {
    // Outside Windows this is always false, even if the look and feel reports itself as native.
    if (OperatingSystem.isWindows()) {
      LookAndFeel laf = UIManager.getLookAndFeel();
      if (laf != null && laf.isNativeLookAndFeel()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return <code>true</code> if the currently set LAF is the Metal look and feel.
   */
  public static boolean isMetalLookAndFeel() {
    // instanceof also matches subclasses of MetalLookAndFeel; a null look and feel gives false.
    if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
      return true;
    }
    return false;
  }

  /**
   * Checks if Mac Look And Feel is set.
   * 
   * @return True for Mac Look And Feel.
   */
  public static boolean isMacLookAndFeel() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    // Matched by substrings of the class name, so no compile-time dependency on those look and
    // feel classes is needed.
    if (
      laf != null && 
      (laf.getClass().getName().indexOf("apple") != -1 ||
       laf.getClass().getName().indexOf("quaqua") != -1)
      ) {
      return true;
    }
    return false;
  }

  /**
   * @return <code>true</code> if GTK Look and Feel is set, <code>false</code> otherwise.
   */
  public static boolean isGtkLookAndFeel() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    // The suffix match accepts the class from any package.
    if (laf != null && laf.getClass().getName().endsWith("GTKLookAndFeel")) {
      return true;
    }
    return false;
  }

  /**
   * @return <code>true</code> if this is the Nimbus look and feel.
   */
  public static boolean isNimbusLookAndFeel() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    // The suffix match accepts the class from any package.
    if (laf != null && laf.getClass().getName().endsWith("NimbusLookAndFeel")) {
      return true;
    }
    return false;
  }

  /**
   * @return <code>true</code> if the custom Aqua theme is used.
   */
  public static boolean usesCustomTheme() {
    return AquaUtils.getNotGraphite();
  }

  /**
   * @return <code>true</code> if the application is running on a supported Mac OS X version
   *         and the Mac look and feel is set.
   */
  public static boolean isNativeMacLookAndFeel() {
    // The OS version is checked first; the look and feel check only runs on a supported version.
    return OperatingSystem.isMacOsXLeopardOrLater() && isMacLookAndFeel();
  }
}
