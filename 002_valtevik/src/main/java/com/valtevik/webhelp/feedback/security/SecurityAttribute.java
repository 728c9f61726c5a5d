package com.valtevik.webhelp.feedback.security;

/**
 * Spring Security attributes shared within the {@link jakarta.servlet.http.HttpServletRequest}.
 *
 */
public enum SecurityAttribute {
  
  /**
   * Content Security Policy nonce, to allow only specific inline javascript scripts.
   */
  CSP_NONCE("cspNonce");
  
  /**
   * The request attribute name shared by CspNonceInterceptor and
   * ContentSecurityPolicyHeaderWriter.
   */
  private String value;
  
  private SecurityAttribute(String value) {
    this.value = value;
  }
  
  /**
   * Returns the attribute name as a string.
   *
   * @return Attribute name.
   */
  public String getValue() {
    return value;
  }
  
}
