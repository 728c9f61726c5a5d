package com.valtevik.webhelp.feedback.security;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The CSRF token that the pages send back with each changing request.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CsrfDTO {

  /**
   * The token value.
   */
  private String token;
}
