package com.valtevik.webhelp.feedback.security.organization;

public interface OrganizationPatterns {

  /**
   * Regex for an organization ID.
   */
  String ORGANIZATION_ID_REGEX = "[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+";

  /**
   * Path variable holding the organization ID.
   */
  String ORGANIZATION_ID_VARIABLE = "organizationId";

  /**
   * Matches the path of all organizations.
   */
  String ORGANIZATION_PATH = "/organizations/{" + ORGANIZATION_ID_VARIABLE + ":" + ORGANIZATION_ID_REGEX + "}";

  /**
   * Matches the path of all organizations and all sub paths.
   */
  String ORGANIZATION_PATH_ANY = ORGANIZATION_PATH + "/**";

}
