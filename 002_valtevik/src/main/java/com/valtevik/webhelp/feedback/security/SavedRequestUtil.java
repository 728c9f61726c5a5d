package com.valtevik.webhelp.feedback.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;

/**
 * Utility class used to do some cleanups related to the cached request. 
 *
 */
public class SavedRequestUtil {

  /**
   * Private so this static helper class cannot be instantiated.
   */
  private SavedRequestUtil() {
    // Not used.
  }

  /**
   * Clear the saved redirection to "/initLogin" that was saved because of the access to a protected location.
   * 
   * @param request The current request.
   * @param response The current response.
   */
  public static void clearLoginRedirectRequest(HttpServletRequest request, HttpServletResponse response) {
    RequestCache requestCache = new HttpSessionRequestCache();
    SavedRequest savedRequest = requestCache.getRequest(request, response);
    if (savedRequest != null) {
      String redirectUrl = savedRequest.getRedirectUrl();
      // Any other saved request is kept, so the redirect after login still works. The substring
      // test also matches URLs that merely contain /initLogin.
      if (redirectUrl != null && redirectUrl.contains("/initLogin")) {
        requestCache.removeRequest(request, response);
      }
    }
  }
}
