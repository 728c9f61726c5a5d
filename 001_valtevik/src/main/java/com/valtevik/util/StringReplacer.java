package com.valtevik.util;

/**
 * Utility class to make replacements in Strings without using regular expressions.
 */
public class StringReplacer {
  
  /**
   * <p>
   * Replace all occurrences of a substring within a string with
   * another string. This implementation is case insensitive.
   * </p>
   * 
   * @param inString A string input that will be modified.
   * @param oldPattern String to be replaced, the search is case insensitive.
   * @param newPattern String to replace with.
   * 
   * @return A new string with all substrings replaced or the <code>inString</code>
   * object if the pattern or the replacement is null.
   * 
   */
  public static String replaceAllIgnoreCase(final String inString, final String oldPattern, final String newPattern) {
    String outString = inString;
    if (inString == null) {
      return outString;
    }
    if (oldPattern != null && newPattern != null) {
      outString = replaceAllIgnoreCaseUsing(inString, oldPattern, new Describable() {
        @Override
        public String getDescription() {
          return newPattern;
        }
      });
    } 
    
    return outString;
  }
  
  /**
   * <p>
   * Replace all occurrences of a substring within a string with another string
   * given by a callback. This implementation is case insensitive.
   * </p>
   * 
   * @param inString
   *          A string input that will be modified.
   * @param oldPattern
   *          String to be replaced, the search is case insensitive.
   * @param replaceByCallback
   *          To get a string to replace the found occurrences with.
   * 
   * @return A new string with all substrings replaced or the <code>inString</code> object if the
   *         pattern or the callback is null.
   * 
   */
  public static String replaceAllIgnoreCaseUsing(String inString, String oldPattern,
      Describable replaceByCallback) {
    String outString = inString;
    if (inString == null) {
      return outString;
    }
    
    if (oldPattern != null && !oldPattern.isEmpty() && replaceByCallback != null) {
      String oldPatternLowerCase = oldPattern.toLowerCase();
      StringBuilder stringBuilder = new StringBuilder(inString);
      int checkedIdx = inString.toLowerCase().indexOf(oldPatternLowerCase);
      while (checkedIdx != -1) {
        String newString = replaceByCallback.getDescription();
        if(newString == null) {
          break;
        }
        stringBuilder.replace(checkedIdx, checkedIdx + oldPatternLowerCase.length(), newString);
        
        // Continue the search after the inserted text
        checkedIdx = stringBuilder.toString().toLowerCase().indexOf(oldPatternLowerCase, checkedIdx + newString.length());
      }
      
      outString = stringBuilder.toString();
    } 
    
    return outString;
  }
}
