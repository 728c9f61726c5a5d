/*
 * Makes the per-request CSP nonce, stored as a request attribute, available to every view model as
 * cspNonce; it is null when no nonce was set.
 */
package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

@ControllerAdvice
public class CspNonceAdvice {

  @ModelAttribute("cspNonce")
  public String getCspNonce(HttpServletRequest request) {
    return (String) request.getAttribute(SecurityAttribute.CSP_NONCE.getValue());
  }

}
