/*
 * Holds the registration request fields that Jackson binds, checked by Bean Validation. Lombok
 * generates the constructors and the other accessors, while the email accessors are written out so
 * that reads return the address lowercased.
 */
package com.valtevik.webhelp.feedback.registration;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pojo used by jackson to create a user based on the parameters provided
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RegisterUserDTO {
  @NotEmpty
	private String name;
  @NotEmpty
	private String password;
  @NotEmpty
  @Email
	private String email;
  /**
   * The pattern needs an alphanumeric start and end, with at most one of "-", "_" or "." between
   * alphanumerics, so "a-b" passes and "a--b" fails.
   */
  @Size(min = 2, max = 35, message = "invalidOrganizationIdLength")
  @Pattern(regexp = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+", message = "invalidOrganizationId")
	private String organizationId;
	private String organizationToken;
	private String captchaToken;
  @JsonProperty(value = "auth_origin")
  private String authOriginToken;
  
  public void setEmail(String e) {
    this.email = e;
  }
  /**
   * @return The lowercase email from type {@link String}.
   */
  public String getEmail() {
    // The fixed English locale keeps lowercasing independent of the server's default locale, and
    // null stays null.
    return this.email != null ? this.email.toLowerCase(Locale.ENGLISH) : null;
  } 
}
