/*
 * Before each handler runs, stores a fresh random UUID string under the CSP_NONCE request
 * attribute, which ContentSecurityPolicyHeaderWriter reads as the policy nonce.
 */
package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class CspNonceInterceptor implements HandlerInterceptor{
  
  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
      throws Exception {
    request.setAttribute(SecurityAttribute.CSP_NONCE.getValue(), generateNonce());
    // Always returns true, so request handling never stops here.
    return true;
  }
  
  public String generateNonce() {
    return UUID.randomUUID().toString();
  }

}
