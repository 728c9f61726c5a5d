/*
 * Turns exceptions thrown while serving requests into ApiErrorResponse bodies, each carrying an
 * ApiErrorCode and an ApiErrorMessage with an HTTP status. Spring calls the @ExceptionHandler
 * method whose declared type is nearest to the thrown exception in its class hierarchy, so
 * specific handlers take precedence over the ApiErrorException, RuntimeException and Exception
 * catch-alls. Most handlers copy status, code and message from the exception itself; the database,
 * client-abort, type-mismatch, runtime, generic and access-denied handlers choose fixed values.
 * Standard Spring MVC exceptions handled by the base class pass through handleExceptionInternal,
 * which swaps in a generic body.
 */
package com.valtevik.webhelp.feedback.api.error;

import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;

import org.apache.catalina.connector.ClientAbortException;
import org.flywaydb.core.internal.util.ExceptionUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authorization.AuthorizationDeniedException;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

import com.valtevik.webhelp.feedback.captcha.CaptchaException;

/**
 * With no attributes the advice applies to exceptions from every controller, and extending
 * ResponseEntityExceptionHandler adds the base class's handling of standard Spring MVC exceptions.
 */
@ControllerAdvice
public class ApiErrorHandler extends ResponseEntityExceptionHandler {
  
  /**
   * Prepended to every log line written here; the logger itself is the one inherited from
   * ResponseEntityExceptionHandler.
   */
  private static final String ERROR_LOG_PREFIX = "Error: ";

  /**
   * Incorrect site name.
   */
  @ExceptionHandler(value = { IncorrectSiteNameException.class })
  protected ResponseEntity<Object> handleResourceConflict(IncorrectSiteNameException connEx) {
    // Only the message is logged, without a stack trace; status, code and message for the response
    // all come from the exception.
    logger.info(ERROR_LOG_PREFIX + connEx.getMessage());
    return new ResponseEntity<>(
        new ApiErrorResponse(connEx.getErrorCode(), connEx.getErrorMessage()), connEx.getHttpCode());
  }
  
  /**
   * Site disabled.
   */
  @ExceptionHandler(value = { SiteDisabledException.class })
  protected ResponseEntity<Object> handleFeedbackError(SiteDisabledException sex) {
    // Logged at debug level only, with the site ID appended, so requests to disabled sites stay
    // out of the info log.
    logger.debug(ERROR_LOG_PREFIX + sex.getMessage() + " Site ID: " + sex.getSiteId());
    return new ResponseEntity<>(
        new ApiErrorResponse(sex.getErrorCode(), sex.getErrorMessage()), sex.getHttpCode());
  }
  
  /**
   * External service invocation failed.
   */
  @ExceptionHandler(value = { ExternalServiceException.class })
  protected ResponseEntity<Object> handleExternalService(ExternalServiceException connEx) {
    // The guard skips building the log string when info is disabled; passing the exception logs
    // its stack trace as well.
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + connEx.getMessage(), connEx);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(connEx.getErrorCode(), connEx.getErrorMessage()), connEx.getHttpCode());
  }

  /**
   * Forbidden action. Incorrect credentials.
   */
  @ExceptionHandler(value = { IncorrectCredentialsException.class })
  protected ResponseEntity<Object> handleForbiddenAction(IncorrectCredentialsException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()), exception.getHttpCode());
  }
  
  /**
   * Forbidden action. Invalid user role.
   */
  @ExceptionHandler(value = { InvalidRoleException.class })
  protected ResponseEntity<Object> handleNotFound(InvalidRoleException exception) {
    logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    return new ResponseEntity<>(new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()),
        exception.getHttpCode());
  }

  /**
   * Error related to an organization.
   */
  @ExceptionHandler(value = { OrganizationException.class })
  protected ResponseEntity<Object> handleOrganizationError(OrganizationException orgException) {
    // The organization ID is appended to the message, and no stack trace is logged.
    logger.info(ERROR_LOG_PREFIX + orgException.getMessage() + " Organization ID: " + orgException.getOrganizationId());
    return new ResponseEntity<>(
        new ApiErrorResponse(orgException.getErrorCode(), orgException.getErrorMessage()), orgException.getHttpCode());
  }
  
  /**
   * Missing or expired user session.
   */
  @ExceptionHandler(value = { SessionExpiredException.class })
  protected ResponseEntity<Object> handleSubscriptionError(SessionExpiredException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()), exception.getHttpCode());
  }

  /**
   * The reCaptcha was incorrect.
   */
  @ExceptionHandler(value = { CaptchaException.class })
  protected ResponseEntity<Object> handleCaptchaError(CaptchaException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()), exception.getHttpCode());
  }
  
  /**
   * Session missing.
   */
  @ExceptionHandler(value = { SessionMissingException.class })
  protected ResponseEntity<Object> handleValidationFailed(SessionMissingException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()),
        exception.getHttpCode());
  }
  
  /**
   * Text search errors.
   */
  @ExceptionHandler({ TextSearchException.class })
  protected ResponseEntity<Object> handleTextSearchError(TextSearchException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()),
        exception.getHttpCode());
  }
  
  /**
   * Organization already exists.
   */
  @ExceptionHandler({ OrganizationAlreadyExistsException.class })
  protected ResponseEntity<Object> handleUnauthorized(OrganizationAlreadyExistsException exception) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()),
        exception.getHttpCode());
  }

  /**
   * Catch all for detailed API errors.
   */
  @ExceptionHandler(value = { DetailedApiErrorException.class })
  protected ResponseEntity<Object> handleDetailedApiError(DetailedApiErrorException exception) {
    // A DetailedApiErrorException is also an ApiErrorException, but this handler is nearer in the
    // hierarchy, so it wins and logs at info rather than error level. Only code, message and
    // status go into the response.
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + exception.getMessage(), exception);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(exception.getErrorCode(), exception.getErrorMessage()), exception.getHttpCode());
  }
  
  /**
   * Catch all for API errors.
   */
  @ExceptionHandler(value = { ApiErrorException.class })
  protected ResponseEntity<Object> handleApiError(ApiErrorException connEx) {
    // Reached by ApiErrorException subclasses that no closer handler matches; for example,
    // ApiKeyDecryptionException ends here, is logged at error level with its stack trace, and
    // yields status 500 with code "051".
    if (logger.isErrorEnabled()) {
      logger.error(ERROR_LOG_PREFIX + connEx.getMessage(), connEx);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(connEx.getErrorCode(), connEx.getErrorMessage()), connEx.getHttpCode());
  }

  /**
   * Catch all for entity conflict exceptions.
   */
  @ExceptionHandler(value = { EntityConflictException.class })
  protected ResponseEntity<Object> handleEntityConflict(EntityConflictException entityEx) {
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + entityEx.getMessage(), entityEx);
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(entityEx.getErrorCode(), entityEx.getErrorMessage()), entityEx.getHttpCode());
  }

  /**
   * Catch all for database operations.
   */
  @ExceptionHandler(value = { SQLException.class, SQLTransientConnectionException.class, CannotCreateTransactionException.class })
  protected ResponseEntity<Object> handleDatabaseError(Exception sqlEx) {
    if (logger.isErrorEnabled()) {
      logger.error(ERROR_LOG_PREFIX + sqlEx.getMessage(), sqlEx);
    }
    // These defaults cover any plain SQLException: code "003" with the generic SQL message.
    ApiErrorCode code = ApiErrorCode.DATABASE_GENERIC_ERROR;
    ApiErrorMessage desc = ApiErrorMessage.SQL_GENERIC_EXCEPTION;
    HttpStatus httpCode = HttpStatus.INTERNAL_SERVER_ERROR;
    // Example: an SQLTransientConnectionException, itself an SQLException, or a
    // CannotCreateTransactionException becomes code "002" with the connection-failed message; the
    // status stays 500 in both branches.
    if (sqlEx instanceof SQLTransientConnectionException
        || sqlEx instanceof CannotCreateTransactionException) {
      code = ApiErrorCode.DATABASE_CONN_FAILED;
      desc = ApiErrorMessage.DATABASE_CONN_FAILED;
    }
    return new ResponseEntity<>(
        new ApiErrorResponse(code, desc), httpCode);
  }

  /**
   * The base class funnels the standard Spring MVC exceptions it handles into this method.
   * Whatever body it prepared is replaced by a generic body with code "017", while the status and
   * headers it chose are kept.
   */
  @Override
  protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body,
      HttpHeaders headers, HttpStatusCode status, WebRequest request) {
    if (logger.isErrorEnabled()) {
      logger.error(ERROR_LOG_PREFIX + ex.getMessage(), ex);
    }
    ApiErrorResponse respBody = new ApiErrorResponse(
        ApiErrorCode.REQUEST_MAPPING_GENERIC_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG);
    body = respBody;
    // The base implementation builds the ResponseEntity from the replaced body together with the
    // original headers and status.
    return super.handleExceptionInternal(ex, body, headers, status, request);
  }

  /**
   * Catch all for input validation problems.
   */
  @ExceptionHandler(value = { InputValidationException.class })
  protected ResponseEntity<Object> handleInputValidation(InputValidationException validationException) {
    // Only the message is logged, at info level, without a stack trace.
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + validationException.getMessage());
    }
    // The code is "017"-free and fixed at "014" whatever the exception holds, while the status
    // comes from the exception and its invalid fields are passed through to the response.
    return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.UNPROCESSABLE_ENTITY,
        ApiErrorMessage.INPUT_VALIDATION_FAILED, validationException.getInvalidFields()),
        validationException.getHttpCode());
  }

 
  /**
   * Handles the Tomcat exception raised when a client disconnects while its response is being
   * written.
   */
  @ExceptionHandler(value = { ClientAbortException.class })
  protected ResponseEntity<Object> handleClientAbort(ClientAbortException abortException) {
    // A broken pipe is only logged at debug level and gets no response body.
    boolean brokenPipe = ("Broken pipe".equals(ExceptionUtils.getRootCause(abortException).getMessage()));
    // Only a root cause whose message is exactly "Broken pipe" counts. Comparing from the literal
    // side also copes with a null message.
    if (brokenPipe) {
      if (logger.isDebugEnabled()) {
        logger.debug(ERROR_LOG_PREFIX + abortException.getMessage(), abortException);
      }
    } else {
      if (logger.isErrorEnabled()) {
        logger.error(ERROR_LOG_PREFIX + abortException.getMessage(), abortException);
      }
      // Any other abort is logged at error level and answered with status 500 and code "005".
      return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.API_GENERIC_ERROR,
          ApiErrorMessage.API_GENERIC_ERROR_MSG), HttpStatus.INTERNAL_SERVER_ERROR);
    }
    // Returning null lets Spring treat the exception as handled without writing a response.
    return null;
  }
  
  /**
   * A request argument that cannot be converted to the expected type is treated as a bad request.
   */
  @ExceptionHandler(value = { MethodArgumentTypeMismatchException.class })
  protected ResponseEntity<Object> handleArgumentTypeMismatch(MethodArgumentTypeMismatchException ex) {
    // Declared for this exact type, this handler is nearer than the base class's handling of type
    // mismatches. The client therefore gets status 400 with code "007" instead of the generic
    // "017" body.
    if (logger.isInfoEnabled()) {
      logger.info(ERROR_LOG_PREFIX + ex.getMessage(), ex);
    }
    return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.BAD_REQUEST,
        ApiErrorMessage.BAD_REQUEST), HttpStatus.BAD_REQUEST);
  }

  /**
   * Catch all for runtime errors.
   */
  @ExceptionHandler(value = { RuntimeException.class })
  protected ResponseEntity<Object> handleRuntimeError(RuntimeException runtimeEx) {
    // Catches runtime exceptions that no closer handler matches, such as an unexpected
    // NullPointerException, and answers 500 with code "016". CannotCreateTransactionException
    // still goes to the database handler because it is named there.
    if (logger.isErrorEnabled()) {
      logger.error(ERROR_LOG_PREFIX + runtimeEx.getMessage(), runtimeEx);
    }

    return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.RUNTIME_GENERIC_ERROR_CODE,
        ApiErrorMessage.API_GENERIC_ERROR_MSG), HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Catch all for other errors.
   */
  @ExceptionHandler(value = { Exception.class })
  protected ResponseEntity<Object> handleGenericError(Exception genericEx) {
    // Last resort for exceptions outside RuntimeException that no closer handler matches, such as
    // an unlisted checked exception; the answer is 500 with code "005".
    if (logger.isErrorEnabled()) {
      logger.error(ERROR_LOG_PREFIX + genericEx.getMessage(), genericEx);
    }

    return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.API_GENERIC_ERROR,
        ApiErrorMessage.API_GENERIC_ERROR_MSG), HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   *  Handle exceptions of type org.springframework.security.authorization.AuthorizationDeniedException.
   */
  @ExceptionHandler(value = { AuthorizationDeniedException.class })
  protected ResponseEntity<Object> handleAccessDenied(AuthorizationDeniedException accessDeniedEx) {
    // Nothing is logged here; a denied authorization check yields status 403 with code "013" and
    // the invalid-permission message.
    return new ResponseEntity<>(new ApiErrorResponse(ApiErrorCode.FORBIDDEN,
        ApiErrorMessage.INVALID_PERMISSION), HttpStatus.FORBIDDEN);
  }
}
