package com.valtevik.webhelp.feedback.user.upload;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An uploaded file that must be valid: not empty, within the upload limit, named, with an allowed
 * extension and no relative path.
 */
@Documented
@Constraint(validatedBy = FileValidator.class)
@Target({ ElementType.FIELD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface File {

  String message() default "{com.valtevik.webhelp.feedback.validation.File.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
