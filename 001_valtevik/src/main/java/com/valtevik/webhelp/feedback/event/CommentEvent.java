/*
 * Event carrying a Comment entity plus a visibility flag. The three-argument constructor sets the
 * flag to true; the four-argument one takes it from the caller.
 */
package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.webhelp.feedback.events.EventType2;

public class CommentEvent extends BaseEvent {

  private Comment comment;
  private boolean visible;

  public CommentEvent(EventType2 eventType, String url, Comment comment) {
    super(eventType, url);
    this.comment = comment;
    this.visible = true;
  }

  public CommentEvent(EventType2 eventType, String url, Comment comment, boolean visible) {
    super(eventType, url);
    this.comment = comment;
    this.visible = visible;
  }

  public Comment getComment() {
    return comment;
  }

  public boolean isVisible() {
    return visible;
  }

}
