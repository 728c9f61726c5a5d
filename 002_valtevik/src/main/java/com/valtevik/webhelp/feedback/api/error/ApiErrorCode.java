/*
 * Enumerates the error codes sent to API clients, each constant bound to a fixed, zero-padded
 * three-digit string. ApiErrorHandler and the exception classes pick a constant when building an
 * ApiErrorResponse, and Jackson writes it out as that string rather than as the constant name.
 */
package com.valtevik.webhelp.feedback.api.error;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Error codes associated with the possible errors thrown by the application.
 */
public enum ApiErrorCode {
  /**
   * Codes run in order from "001" to "058" with no repeats; a new constant should take the next
   * unused number, since clients tell errors apart only by this string and a reused one would make
   * two errors look the same.
   */
  ENTITY_ALREADY_EXISTS("001"),
  DATABASE_CONN_FAILED("002"),
  DATABASE_GENERIC_ERROR("003"),
  ENTITY_NOT_FOUND("004"),
  API_GENERIC_ERROR("005"),
  USER_ALREADY_EXISTS("006"),
  BAD_REQUEST("007"),
  UNAUTHORIZED("008"),
  OAUTH_USER_WITHOUT_EMAIL("009"),
  CANNOT_REGISTER_USER("010"),
  INVALID_CONFIRMATION_TOKEN("011"),
  USER_IS_NOT_ADMIN("012"),
  FORBIDDEN("013"),
  UNPROCESSABLE_ENTITY("014"),
  USER_OWNS_SITE_WITH_SAME_NAME("015"),
  RUNTIME_GENERIC_ERROR_CODE("016"),
  REQUEST_MAPPING_GENERIC_ERROR("017"),
  SESSION_EXPIRED("018"),
  RESET_PASSWORD_TOKEN_INVALID("019"),
  JWT_TOKEN_GENERATION_ERROR("020"),
  INVALID_RECAPTCHA_TOKEN("021"),
  EMAIL_TOKEN_INVALID("022"),
  TRANSFER_OWNERSHIP_INVALID_PERMISSION("023"),
  SUBSCRIPTION_CONSTRAINT_VIOLATION("024"),
  SUBSCRIPTION_NOT_FOUND("025"),
  SITE_DISABLED("026"),
  INVALID_SUBSCRIPTION("027"),
  SITE_DELETED("028"),
  INVALID_INSTALLATION_LOCATION("029"),
  VERSION_DELETED("030"),
  CANCELED_SUBSCRIPTION("031"),
  SUBSCRIPTION_CANNOT_BE_RENEWED("032"),
  INVALID_AFTER_PURCHASE_REDIRECT("033"),
  REPLY_TO_RESOLVED_THREAD("034"),
  INVALID_SUBSCRIPTION_PLAN("035"),
  SUBSCRIPTION_CANNOT_BE_UPDATED("036"),
  INVALID_ENTERPRISE_SUBSCRIPTION("037"),
  MISSING_APPLICATION_TOKEN("038"),
  INVALID_APPLICATION_TOKEN("039"),
  MISSING_INSTALLATION_LOCATION("040"),
  MISSING_APPLICATION_CONFIGURATION("041"),
  ORGANIZATION_NOT_FOUND("042"),
  DUPLICATE_ORGANIZATION_ID("043"),
  CANNOT_REGISTER_RATING("044"),
  /**
   * Text search support for the application is not available.
   */
  TEXT_SEARCH_SUPPORT_NOT_AVAILABLE("045"),
  TEXT_SEARCH_SERVER_CONNECTION_ERROR("046"),
  TEXT_SEARCH_SERVER_RESOURCE_ERROR("047"),
  TEXT_SEARCH_SERVER_HTTP_ERROR("048"),
  TEXT_SEARCH_SERVER_GENERIC_ERROR("049"),
  OPENAI_CONN_DETAILS_ALREADY_CONFIGURED_FOR_ORGANIZATION("050"),
  OPENAI_API_KEY_CANNOT_BE_DECRYPTED("051"),
  MISSING_SEARCH_QUERY("052"),
  SEARCH_SUMMARY_BOT_NOT_FOUND("053"),
  MISSING_OR_INVALID_CSRF_TOKEN("054"),
  CSRF_TOKEN_NOT_FOUND("055"),
  MULTIPLE_ORGANIZATION_OWNERS("056"),
  USER_IS_ORGANIZATION_OWNER("057"),
  RESOURCE_NOT_FOUND("058");

  /**
   * The string clients receive, fixed when the constant is created.
   */
  private final String code;

  private ApiErrorCode(String code) {
    this.code = code;
  }
  
  /**
   * Jackson serializes the enum through this getter, so BAD_REQUEST appears in JSON as "007";
   * renaming a constant leaves the output unchanged, while changing its string changes what
   * clients see.
   */
  @JsonValue
  public String getCode() {
    return code;
  }
  
  
}
