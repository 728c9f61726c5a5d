package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

/**
 * By default, the {@code SimpleUrlLogoutSuccessHandler} will perform one of the two tasks it is responsible for after a logout:
 * - redirect to a default URL
 * - redirect to the URL indicated by the {@code Referer} HTTP header
 * <p>
 * This class specializes {@code SimpleUrlLogoutSuccessHandler} in order to overwrite {@code onLogoutSuccess()} such that no redirect to be performed at all.
 *
 */
public class SilentLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler {

  /**
   * Does nothing after a log-out, so no redirect is performed.
   *
   * @param request  http request
   * @param response http response
   * @param authentication current authentication (i.e.) active user
   * @throws IOException I/O error
   * @throws ServletException Servlet error
   */
  @Override
  public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
  }
}
