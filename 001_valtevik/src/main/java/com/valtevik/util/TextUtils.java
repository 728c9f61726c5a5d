package com.valtevik.util;

import java.io.UnsupportedEncodingException;

public class TextUtils {

	/**
	 * CR character
	 */
	public static final String CR = "\r";

	/**
	 * LF character
	 */
	public static final String LF = "\n";

	/**
	 * Unescaped CRLF string
	 */
	public static final String CRLF = CR + LF;

	/**
	 * Return the number of occurrences of the given string.
	 * 
	 * @param text
	 *            Contains the text to search for.
	 * @param what
	 *            Used as parameter for <code>String.indexOf</code>.
	 * 
	 * @return The number of occurrences of the given string.
	 */
	public static int countOccurrences(String text, String what) {
		int count = 0;

		// Empty text or an empty pattern gives 0. An empty pattern matches at every index and
		// would never advance startIndex.
		if (!text.isEmpty() && !what.isEmpty()) {
			int startIndex = 0;
			int occurrenceIndex = 0;
			while ((occurrenceIndex = text.indexOf(what, startIndex)) != -1) {
				count++;
				// Matches do not overlap: "aaaa" with "aa" counts 2, not 3.
				startIndex = occurrenceIndex + what.length();
			}
		}

		return count;
	}

	/**
	 * Get the bytes of a string. If the encoding is not supported by any means
	 * use the default.
	 * 
	 * @param text
	 *            The string.
	 * @param encoding
	 *            The string encoding.
	 * 
	 * @return The bytes of the string.
	 */
	public static byte[] toBytes(String text, String encoding) {
		byte[] result = null;
		try {
			result = text.getBytes(encoding);
		} catch (UnsupportedEncodingException et) {
			// An unknown charset name falls back to the platform default encoding.
			result = text.getBytes();
		}

		return result;
	}

	/**
	 * Test if the string is a line break.
	 * 
	 * @param text
	 *            Input text.
	 * @return <code>true</code> if the text is a line break.
	 */
	public static boolean isLineBreak(String text) {
		// True only for exactly one of the three breaks. Because equals is called on the
		// constants, null gives false, and "\r\n\n" gives false too.
		boolean is = (CR.equals(text)) || (LF.equals(text)) || (CRLF.equals(text));

		return is;
	}
}
