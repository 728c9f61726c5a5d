package com.valtevik.webhelp.feedback.configuration;

/**
 * Unchecked, so configuration failures can leave bean setup without being declared on every method
 * along the way.
 */
public class ConfigurationException2 extends RuntimeException {
	
	/**
	 * Unique id that can be used in serialization.
	 */
	private static final long serialVersionUID = -3017087437871676289L;

	/**
	 * Constructor.
	 * 
	 * @param message The exception message.
	 */
	public ConfigurationException2(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message The exception message.
	 * @param cause The exception cause.
	 */
	public ConfigurationException2(String message, Throwable cause) {
		super(message, cause);
	}
	
}
