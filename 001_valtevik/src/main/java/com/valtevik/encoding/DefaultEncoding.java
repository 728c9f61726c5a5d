package com.valtevik.encoding;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 *  Detects java default encoding.
 * 
 */
public class DefaultEncoding {

	/**
	 * Returns the name of the default charset used by the JVM. 
	 * 
	 * @return The name of the default charset used by the JVM.
	 */
	public static String getDefaultEncodingName() {
		// The reader is used only to ask which charset it picked; with no charset argument, that
		// is the JVM default.
		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(new byte[] {'a'}));

		String encoding = isr.getEncoding();
		// A name with no entry in the IANA-to-Java table is returned as the reader reported it.
		String mappedEncoding = EncodingMapping.getIANA2JavaMapping(encoding);
		return mappedEncoding == null? encoding: mappedEncoding;
	}
}
