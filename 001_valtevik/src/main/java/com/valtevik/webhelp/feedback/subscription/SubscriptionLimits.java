package com.valtevik.webhelp.feedback.subscription;

/**
 * Common subscription limits shared across the subscription code.
 *
 */
public final class SubscriptionLimits {
	
	/**
	 * Private constructor to prevent instantiation of utility class.
	 */
	private SubscriptionLimits() {
		// Utility class – should not be instantiated
	}

	/**
	 * A short period, in days.
	 */
	public static final int SHORT_PERIOD_DAYS = 7;

	/**
	 * A medium period, in days.
	 */
	public static final int MEDIUM_PERIOD_DAYS = 14;

	/**
	 * A long period, in days.
	 */

	public static final int LONG_PERIOD_DAYS = 60;

	/**
	 * The maximum period, in days.
	 */
	public static final int MAX_PERIOD_DAYS = 83;

}
