package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class FollowUpEvent extends ListedFeedbackEvent {

  /**
   * Constructor
   * 
   * @param source The object on which the event initially occurred.
   */

  public FollowUpEvent(Object source, List<EventParticipant> participants, String siteUrl) {
    // No site name here: the base receives null in that slot and gets only the site URL.
    super(source, participants, null, siteUrl);
  }

  @Override
  public EventType getType() {
    return EventType.FOLLOW_UP;
  }
}
