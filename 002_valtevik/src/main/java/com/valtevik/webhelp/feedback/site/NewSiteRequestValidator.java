/*
 * Checks that a new-site request names a default base URL and that this URL appears in its base
 * URL list, reporting failure on the defaultBaseUrl property.
 */
package com.valtevik.webhelp.feedback.site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Implementation of {@link NewSiteRequest} constraint.
 *
 */
public class NewSiteRequestValidator
    implements ConstraintValidator<NewSiteRequest, NewSiteRequestDTO> {

  @Override
  public boolean isValid(NewSiteRequestDTO siteRequestDTO, ConstraintValidatorContext context) {
    // Report the violation on the defaultBaseUrl property instead of the default one.
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addPropertyNode("defaultBaseUrl").addConstraintViolation().disableDefaultConstraintViolation();
    // A null default or a null list fails, and so does an empty list, since anyMatch then finds
    // nothing; the match is exact equals.
    return siteRequestDTO.getDefaultBaseUrl() != null && siteRequestDTO.getBaseURL() != null
        && siteRequestDTO.getBaseURL().stream()
            .anyMatch(baseUrl -> baseUrl.equals(siteRequestDTO.getDefaultBaseUrl()));
  }
}
