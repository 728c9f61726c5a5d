/*
 * Validates BaseURL-annotated strings, rejecting null and values ending in ".html".
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class BaseUrlValidator implements ConstraintValidator<BaseURL, String> {

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		// Re-adds the default message as an explicit violation; Bean Validation reports it only
		// when false is returned.
		context
	      .buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
	      .addConstraintViolation()
	      .disableDefaultConstraintViolation();
		
		if (value == null) {
			return false;
		}
		// Case-sensitive: "guide/index.html" fails, but "guide/" and "index.HTML" pass.
		if (value.endsWith(".html")) {
			return false;
		}
		
		return true;

	}

}
