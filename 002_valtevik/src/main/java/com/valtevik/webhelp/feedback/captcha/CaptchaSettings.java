package com.valtevik.webhelp.feedback.captcha;

/**
 * The captcha settings that the pages show.
 */
public interface CaptchaSettings {

  /**
   * @return <code>true</code> if the captcha is checked.
   */
  boolean isEnabled();

  /**
   * @return the public site key.
   */
  String getSiteKey();
}
