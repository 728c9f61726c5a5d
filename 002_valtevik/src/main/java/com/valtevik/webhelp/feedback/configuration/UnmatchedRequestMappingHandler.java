package com.valtevik.webhelp.feedback.configuration;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import com.valtevik.webhelp.feedback.api.error.TextSearchNotAvailableException;

/**
 * Custom RequestMappingHandlerMapping to print details when 404 Not Found due to no controller method mapped to the
 * requested path. 404 or method not found errors can occur when requests are made to unmapped paths or with
 * unsupported HTTP methods. In these cases, the request details are logged.
 * 
 */
public class UnmatchedRequestMappingHandler extends RequestMappingHandlerMapping {
  
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(UnmatchedRequestMappingHandler.class);
  
  /**
   * Matches any path under /api/html-content, at any depth.
   */
  private AntPathRequestMatcher htmlContentMatcher = new AntPathRequestMatcher("/api/html-content/**");
  
  @Override
  protected HandlerMethod handleNoMatch(Set<RequestMappingInfo> mappings, String lookupPath, HttpServletRequest request) throws ServletException {
	  // An unmatched html-content path is answered as access denied instead of not found, and this
	  // happens before any request details are gathered or logged.
	  if (this.htmlContentMatcher.matches(request)) {
		  throw new TextSearchNotAvailableException();
	  }
    // Stays at this default when the security context holds no Authentication.
    String authentication = "Not Authenticated";
    Map<String, String> headers = new HashMap<>();
    try {
      SecurityContext securityContext = SecurityContextHolder.getContext();
      Authentication auth = securityContext.getAuthentication();
      if (auth != null) {
        authentication = auth.getClass().getSimpleName();
      }
      Enumeration<String> headerNames = request.getHeaderNames();
      if (headerNames != null) {
        while(headerNames.hasMoreElements()) {
          String name = headerNames.nextElement();
          String value = request.getHeader(name);
          // Credentials and session cookies are not logged.
          if ("authorization".equalsIgnoreCase(name) || "cookie".equalsIgnoreCase(name)) {
            value = "*****";
          }
          headers.put(name, value);
        }
      }
      // Details are logged only when the superclass throws a ServletException (for example, an
      // unsupported method). If it returns normally, nothing is logged.
      return super.handleNoMatch(mappings, lookupPath, request);
    } catch (ServletException e) {
      logger.error("Feedback method not matched for: origin: {}, authentication: {}, headers: {}, method: [{}] path: {} parameters: {}", request.getHeader("origin"), authentication, headers, request.getMethod(), request.getRequestURI(), buildParameterSummary(request));
      // The original exception is rethrown so the response status chosen by Spring stays the same.
      throw e;
    }
  }
  
  /**
   * Build the summary of the request parameters with IP
   * 
   * @param request the request
   *          
   * @return the summary of the request parameters
   */
  private static String buildParameterSummary(HttpServletRequest request) {
    StringBuilder sb = new StringBuilder();
    Enumeration<String> parameterNames = request.getParameterNames();
    if (parameterNames != null) {
      sb.append('?');
      while(parameterNames.hasMoreElements()) {
        // A length above 1 means a parameter already follows the '?', so a separator is needed.
        // For a=1 and b=2 this gives "?a=1&b=2".
        if (sb.length() > 1) {
          sb.append('&');
        }
        String parameterName = parameterNames.nextElement();
        sb.append(parameterName);
        sb.append('=');
        // The match ignores case, so "Password" is masked too. Any name containing "pass" is
        // masked.
        String lowerName = parameterName.toLowerCase(Locale.ROOT);
        if (lowerName.contains("password") || lowerName.contains("pass") || lowerName.contains("pwd")) {
          sb.append("*****");
        } else {
          sb.append(request.getParameter(parameterName));
        }
      }
    }
    // The forwarded header is used first, as sent, and may hold a comma list. The servlet remote
    // address is used only when the header is absent.
    String clientIp = request.getHeader("X-FORWARDED-FOR");
    if (clientIp == null) {
      clientIp = getClientIp(request); 
    }
    // An empty forwarded header skips the _psip entry.
    if (clientIp != null && !"".equals(clientIp)) {
      sb.append("&_psip=");
      sb.append(clientIp);
    }
    return sb.toString();
  }
  
  /**
   * @return the remote address from request.
   */
  private static String getClientIp(HttpServletRequest request) {
    String remoteAddr = "";
    String xForwardedFor = request.getHeader("X-FORWARDED-FOR");
    if (xForwardedFor != null && xForwardedFor.length() > 0) {
      remoteAddr = xForwardedFor;
    } else {
      remoteAddr = request.getRemoteAddr();
    }
    return remoteAddr;
  }
}
