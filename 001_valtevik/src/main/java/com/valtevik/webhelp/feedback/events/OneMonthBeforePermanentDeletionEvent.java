package com.valtevik.webhelp.feedback.events;

import java.util.List;

public class OneMonthBeforePermanentDeletionEvent extends ListedFeedbackEvent {

  /**
   * Constructor.
   * 
   * @param source       The object on which the event initially occurred.
   * @param participants The event participants
   */

  public OneMonthBeforePermanentDeletionEvent(Object source, List<EventParticipant> participants, String siteName,
      String siteUrl) {
    super(source, participants, siteName, siteUrl);
  }

  @Override
  public EventType getType() {
    // Fixed type, independent of the caller; participants, site name and URL were all handed to
    // the base.
    return EventType.ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT;
  }

}
