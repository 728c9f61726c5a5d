/*
 * Carries two on/off notification choices as boxed Booleans marked @NotNull, so when the object is
 * validated a choice that was never set fails instead of silently counting as false.
 */
package com.valtevik.webhelp.feedback.user.notification;

import jakarta.validation.constraints.NotNull;

public class ApplicationReleaseNotificationsDTO {
	
	@NotNull
	private Boolean releaseNotifications;
	
	@NotNull
	private Boolean eventsNotifications;
	
	public Boolean getReleaseNotifications() {
		return releaseNotifications;
	}
	
	public Boolean getEventsNotifications() {
		return eventsNotifications;
	}
	
	public void setReleaseNotifications(Boolean releaseNotifications) {
		this.releaseNotifications = releaseNotifications;
	}
	
	public void setEventsNotifications(Boolean eventsNotifications) {
		this.eventsNotifications = eventsNotifications;
	}
	
	/**
	 * The empty constructor leaves both choices null, so the instance only passes validation after
	 * both setters are called.
	 */
	public ApplicationReleaseNotificationsDTO() {
		super();
	}

	/**
	 * Arguments are stored as given, null included.
	 */
	public ApplicationReleaseNotificationsDTO(Boolean releaseNotifications, Boolean eventsNotifications) {
		super();
		this.releaseNotifications = releaseNotifications;
		this.eventsNotifications = eventsNotifications;
	}
}
