package com.valtevik.webhelp.feedback.security.orgform;

/**
 * Ids matching the regex have at least two characters. They start and end with a letter or digit
 * and use single -, _ or . separators. "a-b" matches, "a" and "a--b" don't.
 */
public interface OrganizationConstants {
  /**
   * Organization Id dedicated regex.
   */
  public static final String ORGANIZATION_ID_REGEX = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+";
  
  /**
   * Also the path variable name that OrganizationAuthenticationEntryPoint reads from matched
   * paths.
   */
  public static final String ORGANIZATION_ID_PARAMETER = "organizationId";
  /**
   * URL path for organization related requests.
   */
  public static final String ORGANIZATION_PATH = "/organizations/{" +
      ORGANIZATION_ID_PARAMETER + ":" + ORGANIZATION_ID_REGEX + "}";

  
  /**
   * URL path pattern for organization related requests.
   */
  public static final String ORGANIZATION_PATH_PATTERN = ORGANIZATION_PATH + "/**";
}
