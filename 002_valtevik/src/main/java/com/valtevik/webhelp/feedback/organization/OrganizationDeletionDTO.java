/*
 * Holds the password and email given when deleting an organization.
 */
package com.valtevik.webhelp.feedback.organization;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrganizationDeletionDTO {
	/**
	 * The credentials used for deleting the organization.
	 */
	private String verificationPassword;
	private String email;

	/**
	 * Locale.ENGLISH keeps the lower-casing the same whatever the server's default locale is.
	 */
	public String getEmail(){
		return email != null? email.toLowerCase(Locale.ENGLISH): null;
	}
}
