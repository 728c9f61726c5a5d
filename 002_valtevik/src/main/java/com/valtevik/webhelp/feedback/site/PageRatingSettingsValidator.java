/*
 * Enforces a 100-character cap on each page-rating and feedback-form text of a site request,
 * attaching one violation per overlong field to that field's own property node. Null fields are
 * skipped, so only present texts are limited. Every check runs even after an earlier one fails, so
 * a request with several long texts reports them all at once.
 */
package com.valtevik.webhelp.feedback.site;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of {@link PageRatingSettings} constraint.
 *
 */
public class PageRatingSettingsValidator
    implements ConstraintValidator<PageRatingSettings, BaseSiteRequestDTO> {

  /**
   * Maximum text length.
   */
  private static final int MAX_TEXT_LENGTH = 100;


  @Override
  public boolean isValid(BaseSiteRequestDTO siteRequestDTO, ConstraintValidatorContext context) {

    // AtomicBoolean is used because the lambdas cannot reassign a local variable; it starts true
    // and only ever flips to false, so any failed check makes the result false.
    AtomicBoolean valid = new AtomicBoolean(true);
    // Turned off first so that only the per-field violations below are reported, not the default
    // class-level one.
    context.disableDefaultConstraintViolation();


    // Length counts UTF-16 chars: a 100-char question passes and a 101-char one fails. The
    // property node name is the getter's name without its Text suffix.
    Optional.ofNullable(siteRequestDTO.getPageRatingsQuestionText()).ifPresent(question -> {
      if (question.length() > MAX_TEXT_LENGTH) {
        // The message reuses the constraint's default template and only moves it onto this
        // property.
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsQuestion").addConstraintViolation();
        valid.set(false);
      }
    });

    // The positive and negative option texts are checked the same way, each reporting on its own
    // property so the exact field can be pointed to.
    Optional.ofNullable(siteRequestDTO.getPageRatingsPositiveOptionText()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsPositiveOption").addConstraintViolation();
        valid.set(false);
      }
    });


    Optional.ofNullable(siteRequestDTO.getPageRatingsNegativeOptionText()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("pageRatingsNegativeOption").addConstraintViolation();
        valid.set(false);
      }
    });

    // The feedback-form texts are held to the same 100-char limit as the rating texts above.
    Optional.ofNullable(siteRequestDTO.getFeedbackComponentTitleText()).ifPresent(text -> {
      if (text.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackComponentTitle").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackPrivacyNoteText()).ifPresent(text -> {
      if (text.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackPrivacyNote").addConstraintViolation();
        valid.set(false);
      }
    });

    // Options 1 to 5 repeat the same pattern, each with its own property node.
    Optional.ofNullable(siteRequestDTO.getFeedbackOption1Text()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption1").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackOption2Text()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption2").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackOption3Text()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption3").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackOption4Text()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption4").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackOption5Text()).ifPresent(option -> {
      if (option.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackOption5").addConstraintViolation();
        valid.set(false);
      }
    });

    Optional.ofNullable(siteRequestDTO.getFeedbackFormPlaceholderText()).ifPresent(placeholder -> {
      if (placeholder.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackFormPlaceholder").addConstraintViolation();
        valid.set(false);
      }
    });

    // Last check; an empty string always passes, since its length is 0.
    Optional.ofNullable(siteRequestDTO.getFeedbackSendButtonText()).ifPresent(button -> {
      if (button.length() > MAX_TEXT_LENGTH) {
        context.buildConstraintViolationWithTemplate(context.getDefaultConstraintMessageTemplate())
            .addPropertyNode("feedbackSendButton").addConstraintViolation();
        valid.set(false);
      }
    });

    // False when at least one field exceeded the limit; the violations added above carry the
    // details.
    return valid.get();
  }
}
