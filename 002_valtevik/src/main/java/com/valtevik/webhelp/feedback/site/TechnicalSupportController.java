package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.SiteMemberEvent;
import com.valtevik.webhelp.feedback.email.HtmlToText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller that exposes REST endpoints for the technical support form.
 * 
 */
@RestController
public class TechnicalSupportController {

  private static final Logger LOG = LoggerFactory.getLogger(TechnicalSupportController.class);

  /**
   * Maximum message length allowed.
   */
  private static final int MAX_MESSAGE_LENGTH = 10000;

  /**
   * Feedback settings providing the technical support recipient.
   */
  @Autowired
  private FeedbackSettings feedbackConfig;

  /**
   * Used to send events to the platform event infrastructure.
   */
  @Autowired
  private EventHandler eventPublisher;

  /**
   * Sends the technical support request.
   * 
   * @param technicalSupportInfo The name, email and message of the technical support request.
   * 
   */
  @PutMapping("api/mail_technical_support")
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN') OR "
      + "hasSiteRole(#editedSiteSettings.id,"
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  public void sendTechnicalSupportRequest(@RequestBody @P("technicalSupportInfo") TechnicalSupportDTO technicalSupportInfo) {
    // The limit of 10000 is checked on the raw message, before sanitizing, and counts UTF-16
    // chars. A missing message is rejected with the same validation error.
    if (technicalSupportInfo.getMessage() == null || technicalSupportInfo.getMessage().length() > MAX_MESSAGE_LENGTH) {
      // The rejected value echoed in the error is the original, unsanitized message.
      throw new InputValidationException(new InputValidationError("technicalSupportMessage",
          ApiErrorMessage.TECHNICAL_SUPPORT_MESSAGE_SIZE_EXCEEDED.getMessageID(),
          ApiErrorMessage.TECHNICAL_SUPPORT_MESSAGE_SIZE_EXCEEDED.getMessageContent(), null, null,
          technicalSupportInfo.getMessage()));
    }

    // Only the message goes through the sanitizer; the name and email are passed on as given. The
    // recipient always comes from the feedback settings, never from the request.
    SiteMemberEvent siteMemberEvent = new SiteMemberEvent(EventKind.CONTACT_TECHNICAL_SUPPORT_EVENT,
        feedbackConfig.getTechnicalSupportEmailAddress(), technicalSupportInfo.getEmail(), technicalSupportInfo.getName(),
        HtmlToText.toPlainText(technicalSupportInfo.getMessage()));

    // Nothing is returned, so a successful PUT ends with an empty response body.
    eventPublisher.handle(siteMemberEvent);
  }
}
