package com.valtevik.webhelp.feedback.user;

import lombok.Data;

/**
 * How a user is shown: the picture's URL (none when the user has no picture) and a colour for the
 * initials.
 */
@Data
public class UserAvatar {

  private String url;

  private String color;
}
