/*
 * Bean Validation check that a base-version request's default base URL is set and appears among
 * its listed base URLs, with any failure reported on the defaultBaseUrl field.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class DefaultBaseUrlValidator implements ConstraintValidator<BaseVersionDefaultBaseUrl, BaseVersionRequestDTO> {

	@Override
	public boolean isValid(BaseVersionRequestDTO value, ConstraintValidatorContext context) {
		// The violation is built before the check, but Bean Validation only reports it when
		// isValid returns false.
		context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
		.addPropertyNode("defaultBaseUrl").addConstraintViolation().disableDefaultConstraintViolation();
		
		// A missing default or a missing list fails. Otherwise matching uses equals, so a default
		// of "a" with the list ["b","a"] passes.
		if(value.getDefaultBaseUrl() == null || value.getBaseURLs() == null)
			return false;
		else
			return value.getBaseURLs().stream().anyMatch(url->url.equals(value.getDefaultBaseUrl()));
	}

}
