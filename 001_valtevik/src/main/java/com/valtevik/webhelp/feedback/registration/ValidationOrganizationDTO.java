package com.valtevik.webhelp.feedback.registration;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Validation Organization DTO.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ValidationOrganizationDTO {
  /**
   * The organization Id
   */
  @NotEmpty
  @Size(min = 2, max = 35, message = "invalidOrganizationIdLength")
  @Pattern(regexp = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+", message = "invalidOrganizationId")
  private String organizationId;
  /**
   * The login flag.
   */
  private boolean login;
}
