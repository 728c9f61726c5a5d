package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * <p>
 * We model here the error situation when an operation cannot be done because
 * the site is disabled. 
 * </p>
 *
 */
public class SiteDisabledException extends ApiErrorException {
  /**
   * The ID of the site that is disabled.
   */
	private Integer siteId;
	
  /**
   * Constructor.
   * 
   */
  public SiteDisabledException(Integer siteId) {
    // HTTP 412 with code "026". The site ID reaches only the debug log written by
    // handleSiteDisabled, never the response body.
    super(HttpStatus.PRECONDITION_FAILED , ApiErrorCode.SITE_DISABLED, ApiErrorMessage.SITE_DISABLED);
    this.siteId = siteId;
  }

  /**
   * @return The ID of the site that is disabled.
   */
  public Integer getSiteId() {
    return siteId;
  }
}
