/*
 * Turns Bean Validation constraint violations on a request object into translatable input errors
 * and throws them together as one exception. The constructor fills a static map from violation
 * message templates to translation keys. validate runs the injected Validator, looks each
 * violation's template up in that map, and adds the regex for Pattern constraints or the
 * configured upload limit for the file-size message. If any violation exists it throws
 * InputValidationException; otherwise it returns normally. The map is static, so every instance
 * shares it, and each constructor call writes the same entries again.
 */
package com.valtevik.webhelp.feedback.validators;

import com.valtevik.webhelp.feedback.validation.RequestValidator;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.keys.MessageKeys;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.Pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Simple validator for input data.
 */
@Service
@Scope(value = BeanDefinition.SCOPE_SINGLETON)
public class InputValidator implements RequestValidator {

  /**
   * The validator to use.
   */
  @Autowired
  private Validator validator;

  /**
   * Upload limits.
   */
  @Autowired
  private FeedbackSettings uploadLimits;
  
  /**
   * Maps the violation message templates to translation keys.
   */
  private static Map<String, String> messageTemplates = new ConcurrentHashMap<String, String>();
  
  /**
   * Constructor.
   */
  public InputValidator() {
    // Keys are raw message templates, braces included, and must equal getMessageTemplate()
    // exactly; a template not listed here yields a null translation key. NotEmpty and NotBlank
    // share fieldIsRequired, and Size always maps to inputTooShort whichever bound failed.
    messageTemplates.put(
        "{jakarta.validation.constraints.Pattern.message}",
        MessageKeys.mustMatchPattern);
    messageTemplates.put(
        "{jakarta.validation.constraints.NotEmpty.message}",
        MessageKeys.fieldIsRequired);
    messageTemplates.put(
        "{jakarta.validation.constraints.NotBlank.message}",
        MessageKeys.fieldIsRequired);
    messageTemplates.put(
        "{jakarta.validation.constraints.NotNull.message}",
        MessageKeys.fieldMustNotBeNull);
    messageTemplates.put(
        "{org.hibernate.validator.constraints.UniqueElements.message}",
        MessageKeys.elementsMustBeUnique);
    messageTemplates.put(
        "{org.hibernate.validator.constraints.URL.message}",
        MessageKeys.mustBeAValidUrl);
    messageTemplates.put(
        "{jakarta.validation.constraints.Email.message}",
        MessageKeys.mustBeAValidEmail);
    messageTemplates.put(
        "{jakarta.validation.constraints.Size.message}",
        MessageKeys.inputTooShort);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.BaseDeployment.message}",
        MessageKeys.invalidMinimumVisibleVersion);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.defaultMessage}",
        MessageKeys.failedToStoreFile);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.fileIsEmpty}",
        MessageKeys.fileIsEmpty);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.fileHasNoExtension}",
        MessageKeys.fileHasNoExtension);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.invalidFileExtension}",
        MessageKeys.invalidFileExtension);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.fileNameContainsRelativePath}",
        MessageKeys.fileNameContainsRelativePath);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.noFileNameFound}",
        MessageKeys.noFileNameFound);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.Site.duplicateName}",
        MessageKeys.siteAlreadyExists);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.sizeExceeded}",
        MessageKeys.fileExceedsUploadLimit);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.File.fileCanNotBeAccessed}",
        MessageKeys.fileCannotBeAccessed);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.Site.alreadyOwner}",
        MessageKeys.transferOwnershipToSelf);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.BaseVersion.defaultBaseUrl}",
        MessageKeys.defaultBaseUrlRequired);
    messageTemplates.put(
        "{com.valtevik.webhelp.feedback.validation.BaseVersion.baseUrlContainsFileName}",
        MessageKeys.baseUrlContainsFileName);
    // These two keys have no braces, so they match only constraints whose message attribute is
    // that literal text.
    messageTemplates.put(
        "invalidOrganizationId",
        MessageKeys.invalidOrganizationIdKey);
    messageTemplates.put(
        "invalidOrganizationIdLength",
        MessageKeys.invalidOrganizationIdLengthKey);
    messageTemplates.put(
        "{page.rating.fields.text.size}",
        MessageKeys.maxPageRatingsFieldSizeExceeded);
  }
  
  /**
   * Validates the input data and throws exception if the validation fails.
   * 
   * @param o The object to validate.
   */
  @Override
  public void validate(Object o) {
    Set<ConstraintViolation<Object>> violations = validator.validate(o);
    
    // No violations means the method returns without throwing, which is how callers see success.
    if (violations != null && !violations.isEmpty()) {
      // Each violation produces exactly one error, so the list size equals the set size.
      List<InputValidationError> errors = new ArrayList<>(violations.size());
      for (ConstraintViolation<Object> violation : violations) {
        // The simple annotation name, such as "Pattern" or "NotNull", becomes the error type.
        String type = violation.getConstraintDescriptor().getAnnotation().annotationType().getSimpleName();
        String constraintPattern = null;
        // templateKey may be null for unmapped templates; the interpolated message from
        // getMessage() is still passed alongside it.
        String templateKey = messageTemplates.get(violation.getMessageTemplate());
        // constraintPattern stays null unless the constraint is a Pattern or the template maps to
        // the file-size key; the Pattern check runs first.
        if (violation.getConstraintDescriptor().getAnnotation() instanceof Pattern) {
          constraintPattern = ((Pattern) violation.getConstraintDescriptor().getAnnotation()).regexp();
        } else if (MessageKeys.fileExceedsUploadLimit.equals(templateKey)) {
          // With a configured maximum of 2048, the detail reads "2048 KB".
          constraintPattern = uploadLimits.getMaxFileUploadSize() + " KB";
        }
        
        Object invalidValue = violation.getInvalidValue();
        // A null invalid value stays null instead of becoming the text "null".
        String invalid = invalidValue != null ? String.valueOf(invalidValue) : null;
        // The property path is stringified, so a nested field appears in dotted form such as
        // "site.name".
        errors.add(
            new InputValidationError(
                String.valueOf(violation.getPropertyPath()),
                templateKey,
                violation.getMessage(),
                type,
                constraintPattern,
                invalid));
      }
      // All violations are collected before throwing, so one exception reports every failing field
      // at once.
      throw new InputValidationException(errors);
    }
  }
}
