package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * We model here the error situation where the response cannot be generated because
 * the version has been deleted. 
 * 
 *
 */
public class VersionDeletedException extends ApiErrorException {
  /**
   * The ID of the version that was deleted.
   */
  private Integer versionId;
  /**
   * Constructor.
   * 
   */
  public VersionDeletedException(Integer versionId) {
    // HTTP 412 with code "030". The ID is not sent to the client, because the generic
    // ApiErrorException handler builds the body from code and message only.
    super(HttpStatus.PRECONDITION_FAILED , ApiErrorCode.VERSION_DELETED, ApiErrorMessage.VERSION_DELETED);
    this.versionId = versionId;
  }
  
  /**
   * @return The ID of the version that was deleted.
   */
  public Integer getVersionId() {
    return versionId;
  }
}
