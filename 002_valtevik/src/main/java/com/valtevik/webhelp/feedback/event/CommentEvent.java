package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.webhelp.feedback.events.EventKind;

public class CommentEvent extends FeedbackEvent {

  /**
   * <p><code>comment</code> field.</p>
   */
  private Comment comment;

  /**
   * <p><code>published</code> field.</p>
   */
  private boolean published;

  /**
   * @param kind        The event type.
   * @param uri         The uri of the docs page for which the comment was posted.
   * @param comment     The comment that was posted.
   */
  public CommentEvent(EventKind kind, String uri, Comment comment) {
    super(kind, uri);
    this.comment = comment;
    // The three-argument constructor always marks the comment as published.
    this.published = true;
  }

  /**
   * @param kind        The event type.
   * @param uri         The uri of the docs page for which the comment was posted.
   * @param comment     The comment that was posted.
   * @param published   Flag showing if the comment was published correctly.
   */
  public CommentEvent(EventKind kind, String uri, Comment comment, boolean published) {
    super(kind, uri);
    this.comment = comment;
    this.published = published;
  }

  /**
   * @return the comment.
   */
  public Comment getComment() {
    return comment;
  }

  /**
   * @return the published.
   */
  public boolean isPublished() {
    return published;
  }

}
