/*
 * Exposes GET /api/token, which returns the CSRF token value for the current request wrapped in a
 * CsrfDTO.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api")
public class CsrfTokenController {
 
  @GetMapping("/token")
  public CsrfDTO getCsrfToken (HttpServletRequest request) {
    
    // Spring Security's CsrfFilter publishes the token as a request attribute keyed by the
    // CsrfToken class name. It is absent when CSRF protection did not run for this request.
    CsrfToken attribute = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
    
    // A missing token becomes an ApiErrorException with HTTP 404 and the CSRF_TOKEN_NOT_FOUND
    // code.
    CsrfToken token = Optional
        .ofNullable(attribute)
        .orElseThrow(
            () -> new ApiErrorException(
                HttpStatus.NOT_FOUND, ApiErrorCode.CSRF_TOKEN_NOT_FOUND, ApiErrorMessage.CSRF_TOKEN_NOT_FOUND));
    
    return new CsrfDTO(token.getToken());
  }
}
