package com.valtevik.webhelp.feedback.notification;

import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.BaseEvent;
import com.valtevik.webhelp.feedback.event.EmailEvent;
import com.valtevik.webhelp.feedback.events.ContactTechnicalSupportEvent;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.storage.Recipient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converter for page comment events.
 */
@Component
public class PageCommentConverter implements EventHandler<BaseEvent> {
  
  /**
   * The server information data.
   */
  @Autowired
  private FeedbackSettings serverInfo;
  
  /**
   * Converts a page comment event.
   * 
   * @param event The page comment event.
   * @return The comment event.
   */
  @Override
  public Notification handle(BaseEvent event) {
    Notification emailEvent = new ContactTechnicalSupportEvent(event, event.getUrl(), new Recipient(null, this.serverInfo.getTechnicalSupportEmailAddress()), ((EmailEvent)event).getEmail(), ((EmailEvent)event).getToken(), ((EmailEvent)event).getName());
    return emailEvent;
  }
}
