package com.valtevik.webhelp.feedback.api.error;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * <p>
 * We model the even where a parameter together with its value is rejected
 * content-wise.
 * </p>
 * 
 * <p>
 * This is not the case of rejecting the value because of types, like when we
 * expect a number and we provide a string.
 * </p>
 * 
 *
 */
@ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
public class InputValidationException extends ApiErrorException {
  private static final long serialVersionUID = -2651119987607235810L;

  /**
	 * The list of invalid fields.
	 */
	private final List<InputValidationError> fieldErrors;
	
	/**
	 * Constructor.
	 * 
	 * @param fieldError
	 *          The invalid field.
	 */
	public InputValidationException(InputValidationError fieldError) {
		super(HttpStatus.UNPROCESSABLE_ENTITY, ApiErrorCode.UNPROCESSABLE_ENTITY,
				ApiErrorMessage.INPUT_VALIDATION_FAILED);
		// A fresh mutable list, so more errors can be added later through getInvalidFields().
		fieldErrors = new ArrayList<InputValidationError>();
		fieldErrors.add(fieldError);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param fieldErrors
	 *          The list of invalid fields.
	 */
	public InputValidationException(List<InputValidationError> fieldErrors) {
		super(HttpStatus.UNPROCESSABLE_ENTITY, ApiErrorCode.UNPROCESSABLE_ENTITY,
				ApiErrorMessage.INPUT_VALIDATION_FAILED);
		// The caller's list is kept as is, with no copy; later changes by the caller show in the
		// response. Null and empty lists are accepted.
		this.fieldErrors = fieldErrors;
	}
	
	/**
	 * @return The list of invalid fields.
	 */
	public List<InputValidationError> getInvalidFields() {
		// Returns the stored list itself, which GlobalExceptionHandler puts into the response
		// body.
		return fieldErrors;
	}
}
