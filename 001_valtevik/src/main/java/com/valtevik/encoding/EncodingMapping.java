package com.valtevik.encoding;

import java.util.Hashtable;

import org.apache.xerces.util.EncodingMap;

/**
 * Class used for mapping java platform encodings to IANA and the other way
 * around.
 */
class EncodingMapping extends EncodingMap {

  /**
   * These fields hide the inherited fields of the same name, so unqualified uses in this class
   * read these copies.
   */
  final static Hashtable fIANA2JavaMap = new Hashtable();
  final static Hashtable fJava2IANAMap = new Hashtable();
  
  static {
  	// The Xerces tables are copied into separate Hashtables, so the entries added below never
  	// change the maps in EncodingMap itself.
  	fIANA2JavaMap.putAll(EncodingMap.fIANA2JavaMap);
  	fJava2IANAMap.putAll(EncodingMap.fJava2IANAMap);
  	
  	// Additional UNICODE mappings
    fIANA2JavaMap.put ("UTF-16BE"               , "UnicodeBigUnmarked");
    fIANA2JavaMap.put ("UTF-16LE"               , "UnicodeLittleUnmarked");
    
    fIANA2JavaMap.put("ISO-10646-UCS-4"         , "UTF-32");
    fIANA2JavaMap.put("ISO-10646-UCS-4 LE"      , "UTF-32LE");

  	// Both byte orders with a BOM map to plain UTF-16, so this mapping cannot be reversed
  	// uniquely.
  	fJava2IANAMap.put ("UnicodeLittle"          , "UTF-16");
  	fJava2IANAMap.put ("UnicodeBig"             , "UTF-16");
  	fJava2IANAMap.put ("UnicodeLittleUnmarked"  , "UTF-16LE");
  	fJava2IANAMap.put ("UnicodeBigUnmarked"     , "UTF-16BE");
  }
  
  /**
   * Get the FJava2IANAMap map.
   * 
   * @return  the map
   */
  public static Hashtable getFJava2IANAMap() {
	// The live table is returned, so changes made by a caller affect every later lookup.
	return fJava2IANAMap;
  }
  
  /**
   * Returns the Java encoding name for the given IANA code name.
   * 
   * @param ianaName The IANA code name.
   * @return The Java encoding name.
   */
  public static String getIANA2JavaMapping(String ianaName) {
  	return (String) fIANA2JavaMap.get(ianaName);
  }
  
  /**
   * Returns the IANA encoding name for the given Java code name.
   * 
   * @param javaName The Java encoding name.
   * @return The IANA code name.
   */
  public static String getJava2IANAMapping(String javaName) {
  	return (String) fJava2IANAMap.get(javaName);
  }
}
