/*
 * Checks that a version request's default base URL is one of its listed base URLs, and reports any
 * failure on the defaultBaseUrl property.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class DefaultBaseUrlValidator implements ConstraintValidator<BaseVersionDefaultBaseUrl, BaseVersionRequestDTO>  {

	@Override
	public boolean isValid(BaseVersionRequestDTO baseVersionRequestDTO, ConstraintValidatorContext context) {
		// The violation is built up front but is only reported when the method returns false.
		context.buildConstraintViolationWithTemplate( context.getDefaultConstraintMessageTemplate() )
			   .addPropertyNode("defaultBaseUrl")
			   .addConstraintViolation()
			   .disableDefaultConstraintViolation();
		
		// A missing default or a missing URL list fails the check.
		if (baseVersionRequestDTO.getDefaultBaseUrl() == null || baseVersionRequestDTO.getBaseURLs() == null) {
			return false;
		}
		
		return baseVersionRequestDTO.getBaseURLs().stream().anyMatch(s->s.equals(baseVersionRequestDTO.getDefaultBaseUrl()));
	}

}
