package com.valtevik.webhelp.feedback.token;

/**
 * The claims of a token under the names that the callers of {@link TokenManager} use. Each one
 * stands for the {@link ClaimName} of the same name, so a token carries the same keys whichever
 * name wrote it.
 */
public enum TokenClaim {
  DEPLOYMENT_ID,
  USER_ID,
  USER_EMAIL,
  CREATION_DATE,
  ORGANIZATION,
  ORGANIZATION_DB_ID,
  IS_SIGN_UP,
  SITE_ID,
  AUTH_ORIGIN,
  PAGE_URL,
  NOTIFICATION_SOURCE;

  /**
   * @return The claim of the same name.
   */
  public ClaimName getClaimName() {
    return ClaimName.valueOf(name());
  }
}
