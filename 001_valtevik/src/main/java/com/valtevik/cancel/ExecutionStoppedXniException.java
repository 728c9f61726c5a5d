/*
 * Lets a user stop travel through Xerces XNI callbacks as an unchecked XNIException.
 */
package com.valtevik.cancel;

import org.apache.xerces.xni.XNIException;

public class ExecutionStoppedXniException extends XNIException {
	/**
	 * Constructor.
	 */
	public ExecutionStoppedXniException() {
		super("Execution stopped by user");
	}
}
