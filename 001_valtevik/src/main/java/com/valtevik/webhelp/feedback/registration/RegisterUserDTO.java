package com.valtevik.webhelp.feedback.registration;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data object for CreateUser request.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RegisterUserDTO {
  /**
   * The login name. (Non-empty.)
   */
  @NotEmpty
  private String name;
  /**
   * The password.
   */
  @NotEmpty
  private String password;
  /**
   * E-mail address
   */
  @Email
  @NotEmpty
  private String email;
  /**
   * The organization Id
   */
  @Size(min = 2, max = 35, message = "invalidOrganizationIdLength")
  @Pattern(regexp = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+", message = "invalidOrganizationId")
  private String organizationId;
  /**
   * The organization Token
   */
  private String organizationToken;
  /**
   * The captcha verification token.
   */
  private String captchaToken;
  /**
   * The user authentication origin.
   */
  @JsonProperty("auth_origin")
  private String authOriginToken;
}
