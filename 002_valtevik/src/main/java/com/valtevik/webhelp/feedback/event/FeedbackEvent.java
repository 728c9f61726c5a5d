package com.valtevik.webhelp.feedback.event;

import com.valtevik.webhelp.feedback.events.EventKind;

import org.springframework.web.util.UriComponentsBuilder;

public class FeedbackEvent {

  /**
   * <p>The event type.</p>
   */
  private EventKind type;

  /**
   * <p>The uri that used for navigation in notification e-mails.</p>
   */
  private String uri;

  /**
   * @param type        The event type.
   * @param uri         The docs host URI.
   *                   
   */
  public FeedbackEvent(EventKind type, String uri) {
    super();
    this.type = type;
    // Only the scheme, host and port are kept. For example, a URI with path /a/b and query x=1 is
    // reduced to its scheme and host.
    this.uri = UriComponentsBuilder.fromUriString(uri).replacePath(null).replaceQuery(null).toUriString();
  }

  /**
   * @return the type.
   */
  public EventKind getType() {
    return type;
  }

  /**
   * @return the uri without the path and query.
   */
  public String getUri() {
    return uri;
  }
  
}
