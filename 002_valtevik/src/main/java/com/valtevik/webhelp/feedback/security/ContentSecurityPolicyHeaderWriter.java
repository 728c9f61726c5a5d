/*
 * Builds a Content-Security-Policy header for each response. A per-request nonce read from a
 * request attribute is added to default-src when it is present. An optional extra directive string
 * from the constructor is placed between frame-src and img-src.
 */
package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.MessageFormat;

import org.springframework.security.web.header.HeaderWriter;

/**
 * <p>
 * Writes the <code>Content-Security-Policy</code> header to the HTTP
 * response.
 * </p>
 */
public class ContentSecurityPolicyHeaderWriter implements HeaderWriter {
  
  private static final String HEADER_NAME = "Content-Security-Policy";
  /**
   * MessageFormat treats a single quote as an escape character, so each doubled quote renders as
   * one literal quote. A nonce of abc yields default-src 'self' 'nonce-abc'.
   */
  private static final String NONCE_POLICY_TEMPLATE = "default-src ''self'' ''nonce-{0}''";

  private static final String DEFAULT_SRC_POLICY = "default-src 'self'";
  private static final String FONT_SRC_POLICY = "font-src 'self' https://fonts.gstatic.com";
  private static final String FRAME_SRC_POLICY = "frame-src 'self' youtube.com www.youtube.com https://www.google.com/";
  private static final String CHILD_SRC_POLICY = "child-src 'self'";
  private static final String OBJECT_SRC_POLICY = "object-src 'none'";
  private static final String IMG_SRC_POLICY = "img-src 'self' https://platform-lookaside.fbsbx.com https://*.googleusercontent.com blob:";
  private static final String CONNECT_SRC_POLICY = "connect-src 'self' https://*.google-analytics.com";
  private static final String STYLE_SRC_POLICY = "style-src 'self' 'unsafe-inline' https://fonts.googleapis.com";
  private static final String UPGRADE_INSECURE_REQUESTS_POLICY =  "upgrade-insecure-requests";
  
  private String extraPolicy;
  
  public ContentSecurityPolicyHeaderWriter(String extraPolicy) {
    this.extraPolicy = extraPolicy;
  }

  @Override
  public void writeHeaders(HttpServletRequest request, HttpServletResponse response) {
    Object nonce = request.getAttribute(SecurityAttribute.CSP_NONCE.getValue());// make sure to have a attribute with this name in context

    StringBuilder csp = new StringBuilder();
    if(nonce != null) {
      // Without the nonce attribute the plain default-src policy is used, so nonce-tagged inline
      // scripts are not allowed.
      csp.append(MessageFormat.format(NONCE_POLICY_TEMPLATE, nonce));
    } else {
        csp.append(DEFAULT_SRC_POLICY);
    }
    csp.append("; ")
      .append(OBJECT_SRC_POLICY)
      .append("; ")
      .append(CHILD_SRC_POLICY)
      .append("; ")
      .append(FONT_SRC_POLICY)
      .append("; ")
      .append(FRAME_SRC_POLICY);
    // The extra policy is appended verbatim. It should be one or more directives with no leading
    // or trailing separator, because this method adds the "; " itself.
    if(extraPolicy != null) {
      csp.append("; ")
         .append(extraPolicy);
    }
    csp.append("; ")
      .append(IMG_SRC_POLICY)
      .append("; ")
      .append(CONNECT_SRC_POLICY)
      .append("; ")
      .append(STYLE_SRC_POLICY)
      .append("; ")
      .append(UPGRADE_INSECURE_REQUESTS_POLICY);
    response.setHeader(HEADER_NAME, csp.toString());
  }
}
