package com.valtevik.webhelp.feedback.web;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides information about the client IP address.
 */
@Component
public class ClientIpResolver {
  /**
   * Possible header names for client IP.
   */
  private static final String[] IP_HEADERS = {
      "X-Forwarded-For",
      "Proxy-Client-IP",
      "WL-Proxy-Client-IP",
      "HTTP_X_FORWARDED_FOR", 
      "HTTP_X_FORWARDED", 
      "HTTP_X_CLUSTER_CLIENT_IP", 
      "HTTP_CLIENT_IP",
      "HTTP_FORWARDED_FOR", 
      "HTTP_FORWARDED", 
      "HTTP_VIA", 
      "REMOTE_ADDR"
  };
  
  /**
   * The current HTTP request. 
   */
  @Autowired
  private HttpServletRequest request;

  /**
   * Obtains the client's IP address.
   * 
   * @return the IP address.
   */
  public String getClientIp() {
    String ipAddress = "";
    if(request != null) {
      for (String header : IP_HEADERS) {
        String ipList = request.getHeader(header);          
        if (ipList != null && ipList.length() != 0 && !"unknown".equalsIgnoreCase(ipList)) {
          ipAddress = ipList.split(",")[0].trim();
          break;
        }
      }
      
      if ("".equals(ipAddress)) {
        ipAddress = request.getRemoteAddr();
      }
    } 
    return ipAddress;
  }

  /**
   * Checks if the path is the prefix path.
   * 
   * @param pathPrefix The path prefix.
   * @param path The path to be checked.
   * @return <code>true</code> if <code>path</code> is prefixed by <code>pathPrefix</code>
   */
  public static boolean isPathPrefix(String pathPrefix, String path) {
    boolean result = false;
    if (pathPrefix != null && path != null) {
      if (!pathPrefix.endsWith("/")) {
        pathPrefix = pathPrefix.concat("/");
      }
      result = path.startsWith(pathPrefix) || pathPrefix.equals(path.concat("/"));
    }
    return result;
  }
}
