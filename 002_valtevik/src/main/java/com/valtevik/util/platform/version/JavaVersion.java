package com.valtevik.util.platform.version;

import com.valtevik.util.platform.LimitParseException;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Supported Java virtual machine versions, in increasing order.
 *
 */
public enum JavaVersion {  
  V_1_8("1.8"), 
  V_9("9"),
  V_10("10"),
  V_11("11"),
  V_12("12"),
  V_13("13"),
  V_14("14"),
  V_15("15"),
  V_16("16"),
  V_17("17"),
  V_24("24");
  
  /**
   * Individual version parts.
   */
  private final int[] versionParts;

  /**
   * Constructor.
   * 
   * @param version The version it corresponds with.
   */
  JavaVersion(String version) {
    try {
      versionParts = VersionParser.parse(version);
    } catch (LimitParseException e) {
      // This can only happen at initialization stage if wrongly defined.
      throw new ExceptionInInitializerError(e);
    }
  }
  
  /**
   * Comparator for versions.
   */
  static final Comparator<int[]> VERSION_COMPARATOR = new Comparator<int[]>() {
    /**
     * @param version Version to check.
     * 
     * @return <code>true</code> if the version is valid.
     */
    private boolean isValid(int[] version) {
      boolean isCorrect = version != null && version.length > 0;
      if(isCorrect) {
        // Every part must be positive, except that parts after the first may be 0.
        for (int i = 0; i < version.length && isCorrect; i++) {
          isCorrect = version[i] > 0 || (i > 0 && version[i] == 0);
        }
      }
      return isCorrect;
    }
    
    @Override
    public int compare(int[] vers1, int[] vers2) {
      if(!isValid(vers1)) {
        throw new IllegalArgumentException("Invalid Java version: " + Arrays.toString(vers1));
      }
      
      if(!isValid(vers2)) {
        throw new IllegalArgumentException("Invalid Java version: " + Arrays.toString(vers2));
      }
      
      if (vers1 == vers2) {
        return 0;
      }
      
      int i = 0;
      while (i < vers1.length && i < vers2.length) {
        if (vers1[i] != vers2[i]) {
          return vers1[i] - vers2[i];
        }
        i++;
      }
            
      if (i < vers1.length) { 
        while (i < vers1.length) {
          if (vers1[i] > 0) {
            return 1;
          }
          i ++;
        }
      }
     
      if (i < vers2.length) {
        while (i < vers2.length) {
          if (vers2[i] > 0) {
            return -1;
          }
          i ++;
        }
      }
      
      return 0;
    }
  };
  
  /**
   * @param requiredVersion Check if this version is matching.
   * @param orMore If <code>true</code> then include versions having a number 
   *               greater than the required one.
   * 
   * @return <code>true</code> if the current VM Java version is suitable for the one that is checked. 
   * <code>false</code> otherwise.
   */
  private static boolean matchesVersion(JavaVersion requiredVersion, boolean orMore) {
    boolean matches;
    try {
      int compareResult = JavaVersion.VERSION_COMPARATOR.compare(JavaVersionDetector.detectVersion(), requiredVersion.versionParts);
      matches = compareResult == 0 || (orMore && compareResult > 0);
    } catch (LimitParseException e) {
      e.printStackTrace();
      matches = orMore;
    }
    
    return matches;
  }
  
  /**
   * @return <code>true</code> if this version is supported by the JVM.
   */
  public boolean isSupported() {
    return matchesVersion(this, true);
  }
}
