package com.valtevik.webhelp.feedback.user.notification;

import lombok.Data;

/**
 * A request, from the link of a notification mail, to stop one kind of notification of a site for
 * a user.
 */
@Data
public class UnsubscribeRequest {

  private Integer userId;

  private Integer siteId;

  /**
   * The kind of notification, as the source named in the link.
   */
  private String notificationType;
}
