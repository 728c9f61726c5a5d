package com.valtevik.cancel;

/**
 * Runtime variant of {@link ExecutionStoppedException}.
 */
public class ExecutionStoppedRuntimeException extends RuntimeException {
	/**
	 * Constructor.
	 */
	public ExecutionStoppedRuntimeException() {
		// Same text as Stoppable.MESSAGE, repeated as a literal.
		super("Execution stopped by user");
	}
}
