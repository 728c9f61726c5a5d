package com.valtevik.util;

/**
 * Exception thrown by utility class methods. 
 */
public class UtilityException extends Exception {
	
	/**
	 * Constructor.
	 */
	public UtilityException(String message, Throwable cause){
		// Keeps the cause, so the original stack trace is reported with this exception.
		super(message, cause);
	}
	
	/**
	 * Constructor.
	 */
	public UtilityException(String message){
		super(message);
	}

}
