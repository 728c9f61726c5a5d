/*
 * Type-level Bean Validation constraint checked by UniqueSiteNameValidator when an annotated
 * object is validated; a failure reports the message key below.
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
 * The site name must not be used by another site.
 */
@Documented
@Constraint(validatedBy = UniqueSiteNameValidator.class)
@Target({ TYPE })
@Retention(RUNTIME)
public @interface UniqueSiteName {

  // Key in braces, looked up in the validation message bundle.
  String message() default "{com.valtevik.webhelp.feedback.validation.Site.duplicateName}";

  // Empty means the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
