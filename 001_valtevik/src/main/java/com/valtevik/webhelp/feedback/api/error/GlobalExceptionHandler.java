/*
 * Turns exceptions that escape controllers into error responses: each handler logs the exception
 * and returns an ApiErrorResponse with an error code, a message and an HTTP status. Spring picks
 * the handler whose declared type is closest to the thrown exception, so the specific
 * ApiErrorException subclasses below win over the ApiErrorException handler, which wins in turn
 * over the RuntimeException and Exception fallbacks. For ApiErrorException types the status, code
 * and message come from the exception itself, as set by each subclass constructor. Database,
 * client-abort, type-mismatch, authorization and Spring MVC infrastructure errors get fixed codes
 * instead. Expected client failures are logged at info or debug, server failures at error with the
 * stack trace.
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

import com.valtevik.webhelp.feedback.recaptcha.InvalidRecaptchaException;

/**
 * Global API error handler.
 * 
 *
 */
@ControllerAdvice
public class GlobalExceptionHandler extends ResponseEntityExceptionHandler {
  /**
   * Prepended to every log line this class writes, so handler output can be found by a single
   * prefix.
   */
  private static final String LOG_PREFIX = "Error: ";

  /**
   * Handle an unauthorized exception
   */
  @ExceptionHandler(value = { UnauthorizedException.class })
  protected ResponseEntity<Object> handleUnauthorized(UnauthorizedException ex) {
    // Logged at info without the stack trace; the response reuses the exception's own status, code
    // and message.
    logger.info(LOG_PREFIX + ex.getMessage());
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }

  /**
   * Handle a site disabled exception.
   */
  @ExceptionHandler(value = { SiteDisabledException.class })
  protected ResponseEntity<Object> handleSiteDisabled(SiteDisabledException ex) {
    // Logged at debug with the site ID appended, e.g. "Error: <message> Site ID: 42";
    // SiteDisabledException sets status 412.
    logger.debug(LOG_PREFIX + ex.getMessage() + " Site ID: " + ex.getSiteId());
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }

  /**
   * Handle a request failure.
   */
  @ExceptionHandler(value = { NotAuthorizedException.class })
  protected ResponseEntity<Object> handleRequestFailure(NotAuthorizedException ex) {
    // The level check avoids building the log string when info is off; passing the exception also
    // logs its stack trace.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }
  
  /**
   * Handle a malformed payload.
   */
  @ExceptionHandler(value = { UnauthorizedRequestException.class })
  protected ResponseEntity<Object> handlePayloadFailure(UnauthorizedRequestException ex) {
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }
  
  /**
   * Handle a quota failure.
   */
  @ExceptionHandler(value = { SubscriptionConstraintViolationException.class })
  protected ResponseEntity<Object> handleQuotaFailure(SubscriptionConstraintViolationException ex) {
    // Status, code and message come from the exception; logged at info with the stack trace.
    logger.info(LOG_PREFIX + ex.getMessage(), ex);
    
    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }
 
  /**
   * Handle an organization exception.
   */
  @ExceptionHandler(value = { SubscriptionApiErrorException.class })
  protected ResponseEntity<Object> handleOrganizationException(SubscriptionApiErrorException ex) {
    // Covers SubscriptionApiErrorException and its subclasses, such as
    // CanceledSubscriptionException and SubscriptionCannotBeUpdatedException, both answering 409;
    // the appended ID is the subscription ID the exception carries.
    logger.info(LOG_PREFIX + ex.getMessage() + " Organization ID: " + ex.getSubscriptionId());
    
    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }
    
  /**
   * Handle a session failure.
   */
  @ExceptionHandler(value = { UnauthorizedAccessException.class })
  protected ResponseEntity<Object> handleSessionFailure(UnauthorizedAccessException ex) {
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }
  
  /**
   * Handle an invalid recaptcha.
   */
  @ExceptionHandler(value = { InvalidRecaptchaException.class })
  protected ResponseEntity<Object> handleInvalidRecaptcha(InvalidRecaptchaException ex) {
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }
    
  
  /**
   * Handle an expired session.
   */
  @ExceptionHandler(value = { SessionExpiredException.class })
  protected ResponseEntity<Object> handleTokenFailure(SessionExpiredException ex) {
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }
  
  /**
   * Handle an forbidden.
   */
  @ExceptionHandler(value = { ForbiddenException.class })
  protected ResponseEntity<Object> handleForbidden(ForbiddenException ex) {
    // ForbiddenException answers 403; this explicit handler logs it at info instead of the error
    // level used by the general ApiErrorException handler.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }
  
  /**
   * Handle a duplicate organization.
   */
  @ExceptionHandler(value = { DuplicateOrganizationException.class })
  protected ResponseEntity<Object> handleOperationFailure(DuplicateOrganizationException ex) {
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
   
    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }
  
  /**
   * Handle a detailed API error. 
   */
  @ExceptionHandler(value = { DetailedApiErrorException.class })
  protected ResponseEntity<Object> handleDetailedApiError(DetailedApiErrorException ex) {
    // Also catches subclasses such as MissingApplicationTokenException, which answers 412 with its
    // own code; only code and message go into the body.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
   
    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }
  
  /**
   * Handle a non-succesfull request API error.
   */
  @ExceptionHandler(value = { ApiErrorException.class })
  protected ResponseEntity<Object> handleApiErrorException(ApiErrorException ex) {
    // Reached by ApiErrorException subclasses that have no closer handler, e.g.
    // EntityNotFoundException gives 404 with ENTITY_NOT_FOUND and BadRequestException gives 400;
    // these are logged at error level with the stack trace.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    }

    return new ResponseEntity<>(
      new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
      ex.getHttpCode());
  }

  /**
   * Handle a 404 response code.
   */
  @ExceptionHandler(value = { CommentNotFoundException.class })
  protected ResponseEntity<Object> handleRecordFailure(CommentNotFoundException ex) {
    // Logged at info; status, code and message come from the exception.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ex.getErrorCode(), ex.getErrorMessage()),
        ex.getHttpCode());
  }

  /**
   * Handle SQL exception.
   */
  @ExceptionHandler(value = { SQLException.class, SQLTransientConnectionException.class, CannotCreateTransactionException.class })
  protected ResponseEntity<Object> handleDatabaseException(Exception ex) {
    // Database failures are always logged at error with the stack trace and answer 500; the SQL
    // message never reaches the response.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    ResponseEntity<Object> response = null;
    
    // Connection failures get their own error code
    if (ex instanceof SQLTransientConnectionException || ex instanceof CannotCreateTransactionException) {
      // SQLTransientConnectionException is itself an SQLException, so this instanceof check, not
      // the handler mapping, separates it.
      response = new ResponseEntity<>(
          new ApiErrorResponse(ApiErrorCode.DATABASE_CONN_FAILED, ApiErrorMessage.DATABASE_CONN_FAILED),
          HttpStatus.INTERNAL_SERVER_ERROR);
    } else {
      // Any other SQLException, e.g. a constraint or syntax error, gets the generic database code.
      response = new ResponseEntity<>(
          new ApiErrorResponse(ApiErrorCode.DATABASE_GENERIC_ERROR, ApiErrorMessage.SQL_GENERIC_EXCEPTION),
          HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    return response;
  }

  /**
   * Handle request mapping exception.
   */
  @Override
  protected ResponseEntity<Object> handleExceptionInternal(
      Exception ex,
      Object body,
      HttpHeaders headers,
      HttpStatusCode status,
      WebRequest request) {
    // Every Spring MVC infrastructure exception handled by the parent class, such as an
    // unsupported media type or a missing parameter, passes through this hook.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    } 
    
    // The parent keeps the status and headers it chose for that exception; only the body is
    // replaced with the generic request-mapping error, so framework detail is not sent.
    return super.handleExceptionInternal(
      ex,
      new ApiErrorResponse(ApiErrorCode.REQUEST_MAPPING_GENERIC_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG),
      headers,
      status,
      request);
  }
  
  /**
   * Handle input validation exception.
   */
  @ExceptionHandler(value = { InputValidationException.class })
  protected ResponseEntity<Object> handleInputValidation(InputValidationException ex) {
    // Logs only the message; the response lists each invalid field from the exception, with status
    // 422 set by InputValidationException.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage());
    } 
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.UNPROCESSABLE_ENTITY, ApiErrorMessage.INPUT_VALIDATION_FAILED, ex.getInvalidFields()),
        ex.getHttpCode());
  }
  
  /**
   * Handle the exception thrown when the client aborts the connection.
   * A broken pipe is tolerated and produces no response.
   */
  @ExceptionHandler(value = {ClientAbortException.class})
  protected ResponseEntity<Object> handleClientAbort(ClientAbortException ex) {
    // ClientAbortException wraps the socket failure, so the root cause's message is compared; a
    // null message just fails the equals check.
    Throwable rootCause = ExceptionUtils.getRootCause(ex);
    if ("Broken pipe".equals(rootCause.getMessage())) {
      // Tolerated
      if (logger.isDebugEnabled()) {
        logger.debug(LOG_PREFIX + ex.getMessage(), ex);
      }
      // Returning null sends no error body, because the client has already disconnected and could
      // not read one.
      return null;
    } 
    
    // Other aborts, e.g. a connection reset, are logged at error and answered with a generic 500.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.API_GENERIC_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG),
        HttpStatus.INTERNAL_SERVER_ERROR);
  }
  
  /**
   * Handle exception thrown when one method argument is not the expected type.
   */
  @ExceptionHandler(value = { MethodArgumentTypeMismatchException.class })
  protected ResponseEntity<Object> handleArgumentTypeMismatch(MethodArgumentTypeMismatchException ex) {
    // Raised when a path or query value cannot be converted, e.g. "abc" for an Integer parameter;
    // without this handler it would fall to the RuntimeException handler and answer 500 instead of
    // 400.
    if (logger.isInfoEnabled()) {
      logger.info(LOG_PREFIX + ex.getMessage(), ex);
    } 
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.BAD_REQUEST, ApiErrorMessage.BAD_REQUEST),
        HttpStatus.BAD_REQUEST);
  }

  /**
   * Handle other runtime exception as a 500 response code.
   */
  @ExceptionHandler(value = { RuntimeException.class })
  protected ResponseEntity<Object> handleRuntimeException(RuntimeException ex) {
    // Fallback for unchecked exceptions with no closer handler; a distinct runtime code sets them
    // apart from checked failures.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.RUNTIME_GENERIC_ERROR_CODE, ApiErrorMessage.API_GENERIC_ERROR_MSG),
        HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Handle other exception as a 500 response code.
   */
  @ExceptionHandler(value = { Exception.class })
  protected ResponseEntity<Object> handleGenericException(Exception ex) {
    // Last resort for checked exceptions; a RuntimeException stops at the handler above because
    // that is a closer match.
    if (logger.isErrorEnabled()) {
      logger.error(LOG_PREFIX + ex.getMessage(), ex);
    }
    
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.API_GENERIC_ERROR, ApiErrorMessage.API_GENERIC_ERROR_MSG),
        HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Handle a method security denial as a 403 response code.
   */
  @ExceptionHandler(value = { AuthorizationDeniedException.class })
  protected ResponseEntity<Object> handleAccessDenied(AuthorizationDeniedException ex) {
    // Method security denials answer a fixed 403 with no logging; without this handler they would
    // reach the RuntimeException handler and return 500.
    return new ResponseEntity<>(
        new ApiErrorResponse(ApiErrorCode.FORBIDDEN, ApiErrorMessage.INVALID_PERMISSION),
        HttpStatus.FORBIDDEN);
  }
}
