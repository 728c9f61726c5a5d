/*
 * Exposes a site's id, title, description, type, source and key as strings.
 */
package com.valtevik.webhelp.feedback.storage;

public interface SiteInfo {

	String getId();

	String getTitle();
	
	String getDescription();

	String getType();

	String getSource();

	String getKey();

}
