/*
 * Turns a site member's request into a technical-support notification. convert reads the support
 * address from FeedbackSettings and wraps the incoming event, its URI, and the member's email,
 * name and organization name into a ContactTechnicalSupportEvent.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.SiteMemberEvent;
import com.valtevik.webhelp.feedback.events.ContactTechnicalSupportEvent;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.model.Recipient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoticeHandler implements EventMapper<SiteMemberEvent> {

  /**
   * The configuration service.
   */
  @Autowired
  private FeedbackSettings configurationService;
  
  /**
   * Convert an event to an event for the specific implied communication type..
   */
  @Override
  public FeedbackEvent convert(SiteMemberEvent event) {
    // The recipient has no name, only the configured technical support address; the member's own
    // details travel as separate fields of the event.
    return new ContactTechnicalSupportEvent(event, event.getUri(), 
        new Recipient(null, configurationService.getTechnicalSupportEmailAddress()), ((SiteMemberEvent) event).getEmail(),
        ((SiteMemberEvent) event).getName(), ((SiteMemberEvent) event).getOrganizationName());
  }
}
