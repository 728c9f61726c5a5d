/*
 * On a GET to /login, copies the o_token and auth_origin query parameters into the HTTP session,
 * so they survive the login round trip. The request is then always passed down the chain
 * unchanged.
 */
package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class LoginParamsFilter extends OncePerRequestFilter {

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
      throws ServletException, IOException {

    // getRequestURI includes any servlet context path, so this exact match holds only when the
    // application is served at the root.
    if ("/login".equals(request.getRequestURI())) {
      if("GET".equalsIgnoreCase(request.getMethod())) {
        String originalToken = request.getParameter("o_token");
        String authOrigin = request.getParameter("auth_origin");

        // A session is created only when a parameter is present. An absent parameter leaves any
        // value already stored in the session untouched.
        if (originalToken != null) {
          request.getSession().setAttribute("o_token", originalToken);
        }

        if (authOrigin != null) {
          request.getSession().setAttribute("auth_origin", authOrigin);
        }
      }
    }

    filterChain.doFilter(request, response);
  }
}
