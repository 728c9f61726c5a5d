package com.valtevik.encoding;

import java.io.IOException;

/**
 * Exception thrown to indicate encoding detection problems.
 * 
 */
public class EncodingDetectionException extends IOException {
	
	/**
	 * The encoding.
	 */
	private final String encoding;

	/**
	 * Constructor.
	 * 
	 * @param message The message describing the problem.
	 * @param encoding The encoding.
	 * @param cause The cause
	 */
	public EncodingDetectionException(String message, String encoding, Throwable cause) {
		// The encoding may be null; it is stored as given and returned unchanged by getEncoding.
		super(message, cause);
		
		this.encoding = encoding;
	}
	
	/**
	 * 
	 * @return The problematic encoding.
	 */
	public String getEncoding() {
		return encoding;
	}
}
