/*
 * Type-level Bean Validation constraint: validating an annotated object runs
 * PageRatingSettingsValidator, whose failure reports the message below.
 */
package com.valtevik.webhelp.feedback.site;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * The page rating texts must not exceed their maximum length.
 */
@Documented
@Constraint(validatedBy = PageRatingSettingsValidator.class)
@Target({ TYPE })
@Retention(RUNTIME)
public @interface PageRatingSettings {

  // Braces make this a key resolved from the validation message bundle.
  String message() default "{page.rating.fields.text.size}";

  // Empty means the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
