/*
 * Declares a Bean Validation constraint checked by BaseUrlValidator. It sits on type uses, such as
 * the element type of a list, and is kept at run time so the validator can find it.
 */
package com.valtevik.webhelp.feedback.version;

import static java.lang.annotation.ElementType.TYPE_USE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * A base URL must not name an HTML file.
 */
@Documented
@Constraint(validatedBy = BaseUrlValidator.class)
@Target({ TYPE_USE })
@Retention(RUNTIME)
public @interface BaseURL {

  // The braces make this a message key, which Bean Validation resolves from the validation message
  // bundle.
  String message() default "{com.valtevik.webhelp.feedback.validation.BaseVersion.baseUrlContainsFileName}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
