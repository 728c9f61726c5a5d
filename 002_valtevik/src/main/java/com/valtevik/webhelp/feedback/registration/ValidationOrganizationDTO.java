package com.valtevik.webhelp.feedback.registration;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.Data;

/**
 * Pojo used by jackson to create the organization validation object based on the parameters provided
 *
 */
@Data
public class ValidationOrganizationDTO {
  /**
   * Same rules as RegisterUserDTO, but NotEmpty makes the identifier required here.
   */
  @NotEmpty
  @Size(min = 2, max = 35, message = "invalidOrganizationIdLength")
  @Pattern(regexp = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+", message = "invalidOrganizationId")
  private String organizationId;
  private boolean login;

  public ValidationOrganizationDTO(String organizationId, boolean login) {
    this.organizationId = organizationId;
    this.login = login;
  }

  /**
   * Jackson needs this no-argument constructor because the two-argument one is declared.
   */
  public ValidationOrganizationDTO() {
    super();
  }
}
