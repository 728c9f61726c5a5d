/*
 * Carries one site's name, logo, role and email notification settings. Lombok generates the
 * accessors and both constructors, and Jackson leaves null fields out of the JSON.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.valtevik.webhelp.feedback.user.notification.EmailNotificationsDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SiteNotificationDTO {

	private Integer id;
	private Integer siteNotificationId;
	
	private String name;
	private String logo;
	private String siteRole;
	private EmailNotificationsDTO notifications;
	
}
