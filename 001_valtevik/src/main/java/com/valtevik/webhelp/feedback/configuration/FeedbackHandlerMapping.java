/*
 * Request mapping that changes what happens when no controller method matches a request. Requests
 * under /api/html-content/ turn straight into a TextSearchNotAvailableException. For any other
 * request the standard no-match handling runs, and if it throws a ServletException the request is
 * logged before the same exception is rethrown. The log holds origin, authentication type,
 * headers, method, URI and parameters, with credential headers and password-like parameters
 * masked. MvcRegistrationsConfig installs this class in place of the default mapping.
 */
package com.valtevik.webhelp.feedback.configuration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import com.valtevik.webhelp.feedback.api.error.TextSearchNotAvailableException;

public class FeedbackHandlerMapping extends RequestMappingHandlerMapping {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(FeedbackHandlerMapping.class);
  
  /**
   * Matches any path under /api/html-content, at any depth and for any HTTP method.
   */
  private AntPathRequestMatcher htmlContentMatcher = new AntPathRequestMatcher("/api/html-content/**");
  
  @Override
  protected HandlerMethod handleNoMatch(Set<RequestMappingInfo> infos, String lookupPath,
      HttpServletRequest request) throws ServletException {
    
    if (htmlContentMatcher.matches(request)) {
      // No handler for the HTML content requests means text search is not available.
      throw new TextSearchNotAvailableException();
    }
    
    // These defaults appear in the log when no authentication is present or no headers can be
    // read.
    String authName = "Not Authenticated";
    Map headers = new HashMap();
    try {
      Authentication auth = SecurityContextHolder.getContext().getAuthentication();
      if (auth != null) {
        // Only the simple class name of the authentication object is logged, never the principal
        // or credentials.
        authName = auth.getClass().getSimpleName();
      }
  
      Enumeration headerNames = request.getHeaderNames();
      if (headerNames != null) {
        while (headerNames.hasMoreElements()) {
          String name = (String) headerNames.nextElement();
          // Keep credentials out of the log.
          if ("authorization".equalsIgnoreCase(name) || "cookie".equalsIgnoreCase(name)) {
            headers.put(name, "*****");
          } else {
            headers.put(name, request.getHeader(name));
          }
        }
      }
      // The parent returns null when nothing partly matched, so plain unknown paths are not logged
      // here. Only cases the parent reports by throwing a ServletException reach the catch, for
      // example an unsupported method on a known path.
      return super.handleNoMatch(infos, lookupPath, request);
    } catch (ServletException t) {
      LOGGER.error(
          "Feedback method not matched for: origin: {}, authentication: {}, headers: {}, method: [{}] path: {} parameters: {}",
          request.getHeader("origin"), authName, headers, request.getMethod(), request.getRequestURI(), describeRequest(request));
      // Rethrown unchanged so the usual error response is still produced.
      throw t;
    } 
  }

  
  /**
   * Get the request parameters.
   *
   * @param request The request.
   * @return Parameters string.
   */
  private static String describeRequest(HttpServletRequest request) {
    StringBuilder reqBody = new StringBuilder();
    Enumeration parameters = request.getParameterNames();
    if (parameters != null) {
      reqBody.append('?');
      while (parameters.hasMoreElements()) {
        // The builder already holds '?', so a length above 1 means a parameter has been written
        // and the next one needs a separator.
        if (reqBody.length() > 1) {
          reqBody.append('&');
        }

        // Exclude passwords from logging.
        String paramName = (String) parameters.nextElement();
        reqBody.append(paramName);
        reqBody.append('=');
        // A case-insensitive substring test. Names like newPassword or pwdConfirm are masked.
        String lowerName = paramName.toLowerCase(Locale.ROOT);
        // Any name containing pass is masked as well, for example passenger or bypass.
        if (lowerName.contains("password") || lowerName.contains("pass") || lowerName.contains("pwd")) {
          reqBody.append("*****");
        } else {
          // For a parameter with several values, getParameter returns only the first.
          reqBody.append(request.getParameter(paramName));
        }
      }
    }

    // The forwarded header is logged exactly as sent, possibly a comma-separated chain. The remote
    // address is used only when the header is absent, and an empty header value leaves out the
    // _psip part.
    String ipAddress = request.getHeader("X-FORWARDED-FOR");
    if (ipAddress == null) {
      ipAddress = clientIp(request);
    }
    if (ipAddress != null && !"".equals(ipAddress)) {
      reqBody.append("&_psip=");
      reqBody.append(ipAddress);
    }

    return reqBody.toString();
  }

  /**
   * @param request
   *          The request.
   * 
   * @return The forwarded IP address or else the remote address.
   */
  private static String clientIp(HttpServletRequest request) {
    //reading the user's ip address
    String clientIp = request.getHeader("X-FORWARDED-FOR");
    // A present, non-empty header takes precedence over the socket address.
    if (clientIp == null || clientIp.length() <= 0) {
      return request.getRemoteAddr();
    } else {
      return clientIp;
    }
  }
}
