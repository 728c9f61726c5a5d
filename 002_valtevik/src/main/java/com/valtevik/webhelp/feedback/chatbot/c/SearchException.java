package com.valtevik.webhelp.feedback.chatbot.c;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;

import java.util.Optional;

import lombok.Getter;

import org.springframework.http.HttpStatusCode;

public class SearchException extends Exception {

  /**
   * Serial ID.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Provides information about the search request 
   * result regardless of the specific error.
   */
  @Getter
  private HttpStatusCode httpStatus;

  /**
   * The first argument becomes the exception message. The HTTP status is read from the cause, so
   * the cause must not be null.
   */
  public SearchException(String query, ApiErrorException cause) {
    super(query, cause);
    httpStatus = cause.getHttpCode();
  }
  
  /**
   * Null when there is no cause or it has no message.
   */
  public String getCauseMessage() {
    return Optional.ofNullable(getCause()).map(Throwable::getMessage).orElse(null);
  }

}
