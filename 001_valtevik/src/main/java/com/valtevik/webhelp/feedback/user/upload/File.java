package com.valtevik.webhelp.feedback.user.upload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * An uploaded file that {@link FileValidator} accepts: not empty, not larger than the upload
 * limit, with a name and an allowed extension.
 */
@Documented
@Constraint(validatedBy = FileValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface File {
  String message() default "{com.valtevik.webhelp.feedback.validation.File.defaultMessage}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
