/*
 * Type-level Bean Validation constraint: validating an annotated object runs
 * TransferOwnershipValidator, and a failure reports the message key below.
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
 * The new owner of a site must not be its current owner.
 */
@Documented
@Constraint(validatedBy = TransferOwnershipValidator.class)
@Target({ TYPE })
@Retention(RUNTIME)
public @interface TransferOwnership {

  // Braces make this a bundle key, resolved when the violation message is interpolated.
  String message() default "{com.valtevik.webhelp.feedback.validation.Site.alreadyOwner}";

  // Empty means the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
