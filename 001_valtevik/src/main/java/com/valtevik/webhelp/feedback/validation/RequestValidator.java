package com.valtevik.webhelp.feedback.validation;

/**
 * Validates the data of a request against its constraints.
 */
public interface RequestValidator {

  /**
   * @param o The object to validate.
   * @throws com.valtevik.webhelp.feedback.api.error.InputValidationException If the validation fails.
   */
  void validate(Object o);
}
