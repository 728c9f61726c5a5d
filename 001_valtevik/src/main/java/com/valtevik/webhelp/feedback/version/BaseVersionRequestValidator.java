/*
 * Checks at class level that a version request asking for older versions, without asking for all
 * versions, gives a minimum visible version that sorts before the requested version. Every failure
 * is reported on the minVisibleVersion property.
 */
package com.valtevik.webhelp.feedback.version;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import com.valtevik.feedback.migration.data.VersionComparator;

/**
 * Validator for BaseVersionRequestDTO, such that minVisibleVersion is lower than version
 * when older versions are requested without all versions.
 */
public class BaseVersionRequestValidator implements ConstraintValidator<BaseVersionRequest, BaseVersionRequestDTO> {
  
  @Override
  public boolean isValid(BaseVersionRequestDTO versionRequest, ConstraintValidatorContext context) {
    // The violation is built before any check runs, so every false result below, including the
    // null cases, is attached to minVisibleVersion instead of the whole object.
    context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
        .addPropertyNode("minVisibleVersion")
        .addConstraintViolation()
        .disableDefaultConstraintViolation();
    // A missing flag rejects the request, because the unboxing below would otherwise throw.
    if (versionRequest.getOlderVersions() == null || versionRequest.getAllVersions() == null) {
      return false;
    }
    VersionComparator comparator = new VersionComparator();
    // With olderVersions true and allVersions false, validity depends only on minVisibleVersion
    // being present and comparing below version.
    return ! versionRequest.getOlderVersions().booleanValue() || versionRequest.getAllVersions().booleanValue() ||
            versionRequest.getMinVisibleVersion() != null && comparator.compare(versionRequest.getMinVisibleVersion(), versionRequest.getVersion()) < 0; 
  }
}
