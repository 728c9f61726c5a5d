package com.valtevik.webhelp.feedback.version;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * The minimum visible version must be lower than the version when older versions are shown.
 */
@Documented
@Constraint(validatedBy = BaseVersionRequestValidator.class)
@Target({ TYPE })
@Retention(RUNTIME)
public @interface BaseVersionRequest {

  String message() default "{com.valtevik.webhelp.feedback.validation.BaseDeployment.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
