package com.valtevik.cancel;

/**
 * Exception signaling that the execution was stopped by the user.
 */
public class ExecutionStoppedException extends Exception {
	/**
	 * Constructor.
	 */
	public ExecutionStoppedException() {
		// Same text as Stoppable.MESSAGE, repeated as a literal.
		super("Execution stopped by user");
	}
}
