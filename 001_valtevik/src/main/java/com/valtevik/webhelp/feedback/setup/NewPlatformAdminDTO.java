package com.valtevik.webhelp.feedback.setup;

import lombok.Data;

/**
 * The platform administrator that the first start of an enterprise server creates, with the
 * organization it owns.
 */
@Data
public class NewPlatformAdminDTO {

  private String organizationId;

  private String name;

  private String email;

  private String password;
}
