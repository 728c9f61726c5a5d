/*
 * Checks the twelve optional page-rating and feedback text fields of a site request against a
 * 100-character limit. Each check runs on its own, so a request with several overlong fields gets
 * one violation for each field, attached to that field's property node. The class-level default
 * violation is turned off first, so every reported error points at a specific field and uses the
 * annotation's default message template.
 */
package com.valtevik.webhelp.feedback.site;

import java.util.Optional;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Validator for ensuring that the text for the various fields under Page Rating Settings do not exceed 100 characters.
 */
public class PageRatingSettingsValidator implements ConstraintValidator<PageRatingSettings, BaseSiteRequestDTO> {

  /**
   * Maximum length for text fields.
   */
  private static final int MAX_TEXT_LENGTH = 100;

  /**
   * Every field is checked, with no early return. The result is true only when every non-null
   * field is at most 100 characters long.
   */
  @Override
  public boolean isValid(BaseSiteRequestDTO value, ConstraintValidatorContext context) {
    // Array holder so the lambdas below can update the result.
    boolean[] isValid = new boolean[1];
    // The flag starts as true and the checks can only set it to false. One failing field therefore
    // decides the result, and later fields that pass cannot undo it.
    isValid[0] = true;

    // Disable the default message.
    context.disableDefaultConstraintViolation();

    // A null field is skipped and counts as valid. Length is measured in UTF-16 chars, so a
    // 100-char text passes and a 101-char text fails.
    Optional.ofNullable(value.getPageRatingsQuestionText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        // The violation is bound to the property name "pageRatingsQuestion" rather than to the
        // getter's name. That string is the field name the error is reported under.
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsQuestion").addConstraintViolation();
        
        // This runs inside a lambda, where only an effectively final local can be used, so the
        // lambda writes into the shared array slot instead of a boolean variable.
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getPageRatingsPositiveOptionText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsPositiveOption").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getPageRatingsNegativeOptionText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsNegativeOption").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackComponentTitleText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackComponentTitle").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackPrivacyNoteText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackPrivacyNote").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    // Options 1 to 5 follow the same rule one after another. Each has its own property node, so
    // two overlong options produce two separate violations.
    Optional.ofNullable(value.getFeedbackOption1Text()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption1").addConstraintViolation();
        
        isValid[0] = false;
      }
    });
    
    Optional.ofNullable(value.getFeedbackOption2Text()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption2").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackOption3Text()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption3").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackOption4Text()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption4").addConstraintViolation();
        
        isValid[0] = false;
      }
    });
    
    Optional.ofNullable(value.getFeedbackOption5Text()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption5").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackFormPlaceholderText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackFormPlaceholder").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    Optional.ofNullable(value.getFeedbackSendButtonText()).ifPresent(field -> {
      if (field.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackSendButton").addConstraintViolation();
        
        isValid[0] = false;
      }
    });

    // The default violation was disabled, so a false result is always paired with at least one
    // field-level violation added above. A true result adds none.
    return isValid[0];
  }
}
