/*
 * Builds the list of encoding names offered on this platform and derives their IANA names from it.
 * getSupportedEncodings merges the keys of the Java-to-IANA map, the two fixed name lists and the
 * name returned by a new DefaultEncodingDetector into one sorted set. getIanaEncodingNames runs
 * over that result and keeps only the names the same map can translate.
 */
package com.valtevik.encoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class EncodingNames {
  /**
   * @return All the encoding names in java on the current platform.
   */
  public static String[] getSupportedEncodings() {
    Set set = EncodingMapping.getFJava2IANAMap().keySet();
    // A TreeSet sorts the names by case-sensitive String order, so "US-ASCII" comes before
    // "windows-1250", and a name found both among the map keys and in a list appears only once.
    Set result = new TreeSet();
    
    result.addAll(set);
    for (int i = 0; i < primaryEncodings.length; i++) 
      result.add(primaryEncodings[i]);

    for (int i = 0; i < secondaryEncodings.length; i++) 
      result.add(secondaryEncodings[i]);
    
    result.add(new DefaultEncodingDetector().getDefaultEncoding());
    
    return (String[]) result.toArray(new String[0]);
  }
  
  /**
   * @return All the encoding names in iana for which there exists a java
   * correspondent.
   */
  public static String[] getIanaEncodingNames() {
    List result = new ArrayList();
    String[] encodings = getSupportedEncodings();
    for (int i = 0; i < encodings.length; i++) {
      // The lookup needs an exact key match. Several Java names can share one IANA name, such as
      // "UnicodeLittle" and "UnicodeBig", which both give "UTF-16", so the List can hold
      // duplicates. Names without a mapping are dropped.
      String mapped = EncodingMapping.getJava2IANAMapping(encodings[i]);
      if (mapped != null)
        result.add(mapped);
    }
    
    return (String[]) result.toArray(new String[0]);
  }
  
  /**
   * Primary encodings.
   */
  private static final String primaryEncodings[] = new String[]{   
      "US-ASCII",
    
      "windows-1250",
      "windows-1251",
      "windows-1252",
      "windows-1253",
      "windows-1254",
      "windows-1257",
  };
  
  /**
   * Secondary encodings.
   */
  private static final String secondaryEncodings[] = new String[] {
      "windows-1255",
      "windows-1256",
      "windows-1258",
      "ISO-8859-3",
      "ISO-8859-6",
      "ISO-8859-8",
      
      "windows-31j",
      "EUC-JP",
      "x-EUC-JP-LINUX",
      "Shift_JIS",
      "ISO-2022-JP",
      
      "x-mswin-936",
      "GB18030",
      "x-EUC-CN",
      "GBK",
      "ISCII91",
      
      "x-windows-949",
      "EUC-KR",
      "ISO-2022-KR",
      
      "x-windows-950",
      "x-MS950-HKSCS",
      "x-EUC-TW",
      
      "Big5",
      "Big5-HKSCS",
      
      "TIS-620",
      
      "MacRoman"
  };
}
