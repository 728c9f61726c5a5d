package com.valtevik.webhelp.feedback.site;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains data related to technical support email.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TechnicalSupportDTO {
  /**
   * Username with which to send the email request.
   */
  private String name;
  /**
   * Email with which to send the email request.
   */
  private String email;
  /**
   * Message to be sent in the email request.
   */
  private String message;
  
  public String getEmail() {
    return email != null ? email.toLowerCase(Locale.ENGLISH) : null;
  }
}
