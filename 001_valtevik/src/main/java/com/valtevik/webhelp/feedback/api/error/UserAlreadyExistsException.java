package com.valtevik.webhelp.feedback.api.error;

import org.springframework.http.HttpStatus;

/**
 * A user with the specified username already exists.
 */
public final class UserAlreadyExistsException extends ApiErrorException {

  /**
   * Constructor.
   */
  public UserAlreadyExistsException() {
    // 409 Conflict when the username is already taken.
    super(HttpStatus.CONFLICT, ApiErrorCode.USER_ALREADY_EXISTS, ApiErrorMessage.USER_ALREADY_EXISTS);
  }
}
