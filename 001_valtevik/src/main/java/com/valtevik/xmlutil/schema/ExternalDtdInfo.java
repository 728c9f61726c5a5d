package com.valtevik.xmlutil.schema;

import com.valtevik.util.EqualityUtil;

/**
 * DTD info when using external schema.
 */
public class ExternalDtdInfo implements Cloneable {
	
	private final String location;
	private final String publicId;
	private final String systemId;
	
	/**
	 * Placed between the fields. A field that contains this text would split in the wrong place in
	 * parse.
	 */
	private static final String SEPARATOR = "EXTERNAL_DTD_INFO_SEPARATOR";

	public ExternalDtdInfo(String location, String publicId, String systemId) {
		super();
		this.location = location;
		this.publicId = publicId;
		this.systemId = systemId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ExternalDtdInfo) {
			ExternalDtdInfo other = (ExternalDtdInfo) obj;
			// Compares serialized forms, so a null field and the text "null" count as equal.
			return EqualityUtil.isEqual(this.serialize(), other.serialize());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.serialize().hashCode();
	}
	
	public String getSystemId() {
		return systemId;
	}
	
	public String getPublicId() {
		return publicId;
	}
	
	public String getLocation() {
		return location;
	}
	
	/**
	 * Serialize the object into a string.
	 * 
	 * @return The string representation of the object.
	 */
	public String serialize() {
		// The order is location, systemId, publicId, which differs from the constructor's order.
		// ("a.dtd", null, "s.dtd") gives "a.dtd", SEPARATOR, "s.dtd", SEPARATOR, "null".
		return location + SEPARATOR + systemId + SEPARATOR + publicId;
	}
	
	/**
	 * Parse a en external DTD info object.
	 *
	 * @param externalDtdInfo A serialized external DTD info string.
	 * 
	 * @return The external DTD info object. 
	 */
	public static ExternalDtdInfo parse(String externalDtdInfo) {
		ExternalDtdInfo result = null;
		if (externalDtdInfo != null) {
			// split takes a regex; the separator has no metacharacters, so it matches literally.
			// Trailing empty fields are dropped and end up null.
			String[] split = externalDtdInfo.split(SEPARATOR);
			// The text "null" maps back to null, reversing the string concatenation in serialize.
			String location = !"null".equals(split[0]) ? split[0] : null;
			String systemId = null;
			String publicId = null;
			if (split.length > 1) {
				systemId = !"null".equals(split[1]) ? split[1] : null;
			}
			if (split.length > 2) {
				publicId = !"null".equals(split[2]) ? split[2] : null;
			}
			
			result = new ExternalDtdInfo(location, publicId, systemId);
		}
		return result;
	}

	@Override
	public String toString() {
		return serialize();
	}


}
