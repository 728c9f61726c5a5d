package com.valtevik.encoding;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * An interface that implies mechanism to get settings.
 * 
 **/
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public interface EncodingSettings {

  /**
   * Set the list of encoding names as available encodings.
   */
	public void setSupportedEncodings(String[] supportedEncodings);
	
	/**
	 * Returns the encoding name.
	 * @return The encoding name.
	 */
	public String getEncodingName();
	
	/**
	 * Sets an encoding mapping.
	 * @param javaEncNameCode The Java platform encoding name code.
	 * @param ianaEncNameCode The IANA encoding code encoding name.
	 */
	public void setEncodingMapping(String javaEncNameCode, String ianaEncNameCode);
}
