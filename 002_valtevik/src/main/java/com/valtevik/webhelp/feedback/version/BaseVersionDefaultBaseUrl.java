package com.valtevik.webhelp.feedback.version;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * The default base URL must be one of the base URLs of the version.
 */
@Documented
@Constraint(validatedBy = DefaultBaseUrlValidator.class)
@Target({ TYPE })
@Retention(RUNTIME)
public @interface BaseVersionDefaultBaseUrl {

  String message() default "{com.valtevik.webhelp.feedback.validation.BaseVersion.defaultBaseUrl}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
