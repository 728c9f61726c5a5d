package com.valtevik.util;

/**
 * Exception thrown by utility class methods. 
 */
public class UncheckedUtilException extends RuntimeException {
	
	/**
	 * Constructor.
	 */
	public UncheckedUtilException(String message) {
		// As a RuntimeException it need not be declared by the methods that throw it.
		super(message);
	}

}
