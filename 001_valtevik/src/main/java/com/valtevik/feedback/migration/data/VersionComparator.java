package com.valtevik.feedback.migration.data;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compare two string versions taking into account the numeric parts.
 */
public class VersionComparator implements Comparator<String>, Serializable {
  /**
   * The regex that specifies the separator of version parts.
   */
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile("-|\\.");
  /**
   * Pattern for numeric numbers.
   */
  private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]*$");
  
  /**
   * The serial version.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Compare the two given version. Numeric versions are compared by taking into consideration the 
   * number value. Non-numeric versions are compared alphabetically.
   * 
   * @param v1 The first version.
   * @param v2 The second version.
   */
  @Override
  public int compare(String v1, String v2) {
    // Parts are split on '-' or '.', so "1.0-beta" becomes [1, 0, beta].
    String[] vals1 = SEPARATOR_PATTERN.split(v1);
    String[] vals2 = SEPARATOR_PATTERN.split(v2);
    int comparisonResult = 0;
    int i = 0;
    // set index to first non-equal ordinal or length of shortest version string
    while (i < vals1.length && i < vals2.length) {
      BigInteger v1Nr = null;
      BigInteger v2Nr =null;
      
      // BigInteger keeps parts longer than the long range comparable by value; leading zeros do
      // not count, so "01" equals "1".
      if (isNumeric(vals1[i])) {
        v1Nr = new BigInteger(vals1[i]);
      }
      if (isNumeric(vals2[i])) {
        v2Nr = new BigInteger(vals2[i]);
      }
      
      // The first unequal part decides. For example, "1.10" against "1.9" is positive because 10 >
      // 9, not because of string order.
      comparisonResult = compareParts(vals1, vals2, i, v1Nr, v2Nr);
      if (comparisonResult != 0) {
        // a way of exiting the loop if a result has been found.
        break;
      }
      
      i++;
    }
    
    /*
     * The next condition checks if the previous comparison was equal because of the common part, and
     * we must therefore decide based on the remaining parts. For example, if 0.1.0.x and 0.1.0.x.y 
     * are compared, 0.1.0.x.y must be considered newer because 0.1.0.x+n(a, b, c ..) is always 
     * newer than 0.1.0.x.
     */
    if (comparisonResult == 0 && vals1.length > i) {
      comparisonResult = 1;
    } else if (comparisonResult == 0 && vals2.length > i) {
      comparisonResult = -1;
    }
    
    return comparisonResult;
  }
  
  /**
   * Compare two parts of the version.
   * 
   * @param vals1 The parts of the first version.
   * @param vals2 The parts of the second version.
   * @param i     The part that must be considered for comparison.
   * @param v1Nr  The numeric part of the first version.
   * @param v2Nr  The numeric part of the second version.
   * 
   * @return The result of the comparison.
   */
  private static int compareParts(String[] vals1, String[] vals2, int i, BigInteger v1Nr, BigInteger v2Nr) {
    int comparisonResult;
    // A numeric part always ranks above a non-numeric one, so "1.x" sorts before "1.0".
    if (v1Nr != null && v2Nr != null) {
      comparisonResult = v1Nr.compareTo(v2Nr);
    } else if (v1Nr == null && v2Nr != null) {
      // Keep the string part older than the numeric version.
      comparisonResult = -1;
    } else if (v1Nr != null) {
      // Keep the numeric part newer than the string.
      comparisonResult = 1;
    } else {
      // Both parts are non-numeric so make a string comparison.
      comparisonResult = vals1[i].toLowerCase().compareTo(vals2[i].toLowerCase());
    }
    return comparisonResult;
  }
  
  /**
   * Check if the given string is a number or not.
   * 
   * @param part The string to be checked.
   * 
   * @return True if the given string is a number and false otherwise.
   */
  private static boolean isNumeric(String part) {
    Matcher m = NUMERIC_PATTERN.matcher(part);
    // The pattern also matches the empty string, so the length check makes an empty part, as in
    // "1..2", non-numeric.
    return (part.length() > 0 && m.matches());
  }
}
