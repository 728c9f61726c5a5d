package com.valtevik.webhelp.feedback.site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Validator for the {@link NewSiteRequest} annotation. It checks that the default base URL is
 * one of the provided base URLs.
 *
 */
public class NewSiteRequestValidator implements ConstraintValidator<NewSiteRequest, NewSiteRequestDTO> {

  /**
   * The violation is registered before the check. Bean Validation reports it only when this method
   * returns false.
   */
  @Override
  public boolean isValid(NewSiteRequestDTO value, ConstraintValidatorContext context) {
    // Report the violation on the defaultBaseUrl property instead of the default class-level one.
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addPropertyNode("defaultBaseUrl").addConstraintViolation().disableDefaultConstraintViolation();
    // A missing default URL or a missing URL list is invalid. Otherwise the default must equal one
    // of the listed URLs.
    if (value.getDefaultBaseUrl() != null && value.getBaseURL() != null) {
      return value.getBaseURL().stream().anyMatch(url -> url.equals(value.getDefaultBaseUrl()));
    }
    return false;
  }
}
