package com.valtevik.webhelp.feedback.api.error;

import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.List;

/**
 * The entity for Error Response objects.
 */
public class ApiErrorResponse {
	
	/**
	 * Error code for internal operations.
	 */
	private ApiErrorCode internalErrorCode;
	
	/**
	 * The error message.
	 */
	private ApiErrorMessage message;
	
	/**
	 * Time when the error took place.
	 */
	private Long errorTimeStamp;
	
	/**
	 * List with field validation errors.
	 */
	private List<InputValidationError> fieldErrors;
	
	/**
	 * Constructor
	 * 
	 * @param internalErrorCode
	 * @param message
	 */
	public ApiErrorResponse(ApiErrorCode internalErrorCode, ApiErrorMessage message) {
		// fieldErrors stays null here, so responses without validation errors carry no list.
		this(internalErrorCode, message, null);
	}
	
	/**
	 * Constructor  
	 * 
	 * @param internalErrorCode
	 * @param message
	 * @param fieldErrors
	 */
	public ApiErrorResponse(ApiErrorCode internalErrorCode, ApiErrorMessage message, List<InputValidationError> fieldErrors) {
		this.message = message;
		this.internalErrorCode = internalErrorCode;
		this.fieldErrors = fieldErrors;
		
		// Set when this response object is built, not passed in by the caller. setErrorTimeStamp
		// can overwrite it afterwards.
		this.errorTimeStamp = DateUtils.currentTimeMillis();
	}

	
	public ApiErrorCode getInternalErrorCode() {
		return internalErrorCode;
	}


	public ApiErrorMessage getMessage() {
		return message;
	}


	public Long getErrorTimeStamp() {
		return errorTimeStamp;
	}
	
	public List<InputValidationError> getFieldErrors() {
		return fieldErrors;
	}


	public void setInternalErrorCode(ApiErrorCode internalErrorCode) {
	  this.internalErrorCode = internalErrorCode;
  }


	public void setMessage(ApiErrorMessage message) {
	  this.message = message;
  }


	public void setErrorTimeStamp(Long errorTimeStamp) {
	  this.errorTimeStamp = errorTimeStamp;
  }


	public void setFieldErrors(List<InputValidationError> fieldErrors) {
	  this.fieldErrors = fieldErrors;
  }
	
	
	
}
