package com.valtevik.webhelp.feedback.configuration;

/**
 * Log message templates.
 */
public interface LogMessages {

	/**
	 * Port message.
	 */
	String PORT_MESSAGE = "Port: {0}";
	/**
	 * Installation directory message.
	 */
	String INSTALL_DIR_MESSAGE = "Installation directory: {0}";
	/**
	 * Home message.
	 */
  String HOME_MESSAGE = "Home: {0}";
}
