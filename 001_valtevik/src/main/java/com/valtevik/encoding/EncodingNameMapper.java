package com.valtevik.encoding;

/**
 * Implementations of this interface map an encoding name to another encoding name.
 * 
 **/
public interface EncodingNameMapper {

	/**
	 * Maps the given encoding name.
	 */
	public String mapEncodingName(String encoding);
}
