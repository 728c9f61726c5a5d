package com.valtevik.webhelp.feedback.analytics;

/**
 * Enum for the analytics period
 */
public enum TimeGranularity {
	  /**
	   * Used for daily analytics
	   */
	  DAY,
	
	  /**
	   * Used for monthly analytics
	   */
	  MONTH
	}
