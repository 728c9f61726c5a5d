/*
 * Holds the name, email and message of a technical support request. @Data adds the accessors,
 * equals, hashCode and toString, and the class also declares an empty constructor and an all-field
 * constructor.
 */
package com.valtevik.webhelp.feedback.site;

import lombok.Data;

@Data
public class TechnicalSupportDTO {

	private String name;
	private String email;
	private String message;
	
	public TechnicalSupportDTO(String name, String email, String message) {
		super();
		this.name = name;
		this.email = email;
		this.message = message;
	}
	
	public TechnicalSupportDTO() {
		super();
	}
	
	
}
