/*
 * Holds test-mode settings as a mutable bean, with a public base URL string and an enabled flag,
 * each with hand-written accessors alongside Lombok's @Data.
 */
package com.valtevik.webhelp.feedback.subscription.checkout.params;

import lombok.Data;

@Data
public class TestMode {

  private String publicBaseUrl;
  private boolean enabled;

  public String getPublicBaseUrl() {
    return publicBaseUrl;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setPublicBaseUrl(String publicBaseUrl) {
    this.publicBaseUrl = publicBaseUrl;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
