/*
 * Checks a BaseURL-annotated string: null fails, and any value ending in ".html" fails. Before the
 * check, the default message template is always added as an explicit violation.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class BaseUrlNotHtmlValidator implements ConstraintValidator<BaseURL, String> {
  @Override
  public boolean isValid(String value, ConstraintValidatorContext context) {
    context
        .buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addConstraintViolation()
        .disableDefaultConstraintViolation();
    if (value == null) {
      return false;
    }
    return !value.endsWith(".html");
  }
}
