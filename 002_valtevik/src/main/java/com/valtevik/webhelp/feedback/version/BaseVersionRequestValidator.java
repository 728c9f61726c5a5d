/*
 * Checks a version request: the error is tied to minVisibleVersion first, then the request passes
 * only if older versions are hidden, all versions are shown, or a set minVisibleVersion compares
 * lower than the version.
 */
package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.migration.version.VersionComparator;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class BaseVersionRequestValidator implements ConstraintValidator<BaseVersionRequest, BaseVersionRequestDTO> {
  
  @Override
  public boolean isValid(BaseVersionRequestDTO baseVersionRequestDTO, ConstraintValidatorContext context) {

    // Build the message and attach it to the minVisibleVersion node
    ConstraintValidatorContext.ConstraintViolationBuilder violationBuilder =
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate());

    // Added before any check, so every false result is reported on minVisibleVersion rather than
    // on the whole object.
    violationBuilder.addPropertyNode("minVisibleVersion").addConstraintViolation()
        .disableDefaultConstraintViolation();

    // Guards the unboxing below, and a missing flag fails validation.
    if (baseVersionRequestDTO.getOlderVersions() == null
        || baseVersionRequestDTO.getAllVersions() == null) {
      return false;
    }

    VersionComparator versionComparator = new VersionComparator();
    
    // Example: older versions on, all versions off and no minVisibleVersion gives false.
    return !baseVersionRequestDTO.getOlderVersions() // either do not show older versions
        || baseVersionRequestDTO.getAllVersions() // or show all
        || baseVersionRequestDTO.getMinVisibleVersion() != null
            && versionComparator.compare(baseVersionRequestDTO.getMinVisibleVersion(), baseVersionRequestDTO
                .getVersion()) < 0; // minVisibleVersion must be older than version
  }
}
